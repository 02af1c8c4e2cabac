package moe.weltetia.commandspy

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import moe.weltetia.commandspy.platform.bukkit.MainBukkit
import standin.StandInServer

/**
 * The plugin, as built in target/classes, enabled in the stand-in server with plugins/ in [dir].
 */
class StandIn(dir: File) {
    private val output = ByteArrayOutputStream()
    private var seen = 0
    val server = StandInServer(dir, PrintStream(output, true, "UTF-8"))
    val plugin = server.load(File("target/classes")) as MainBukkit
    val main get() = plugin.main
    val folder = File(dir, "CommandSpy")

    /** Feeds the input lines and returns what was printed since the last call. */
    fun run(vararg lines: String): String {
        lines.forEach(server::handle)
        val text = output.toString("UTF-8")
        return text.substring(seen).also { seen = text.length }
    }

    /** Waits up to five seconds for [text]; returns what was printed meanwhile. */
    fun await(text: String): String {
        var out = ""
        repeat(50) {
            out += run()
            if (text in out) return out
            Thread.sleep(100)
        }
        return out
    }
}
