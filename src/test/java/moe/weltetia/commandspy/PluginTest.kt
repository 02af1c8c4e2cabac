/*
 * Checks the plugin as enabled in StandIn: the default group written on a fresh folder, delivery
 * of commands and signs to the watchers the rules include, dropping a player who quits, and saving
 * when the server stops.
 */
package moe.weltetia.commandspy

import java.io.File
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PluginTest {
    @TempDir lateinit var dir: File

    /**
     * The permissions Steve needs to turn spying on and add rules.
     */
    private val steve = "join Steve commandspy.use commandspy.on commandspy.rule commandspy.rule.add"

    @Test
    fun `enabling on a fresh folder writes the default group`() {
        val s = StandIn(dir)
        val rules = File(s.folder, "rules.json").readText()
        assertTrue("\"id\":0" in rules && "\"pattern\":\"commandspy.use\"" in rules && "\"inverted\":true" in rules, rules)
    }

    @Test
    fun `commands and signs reach the watchers that the rules include`() {
        val s = StandIn(dir)
        s.run(steve, "as Steve /commandspy on", "as Steve /commandspy group ~ add include eis", "join Alex")
        // The console hears signs only.
        s.run("commandspy new", "commandspy group ~ add include eis")
        val out = s.run("as Alex /tp Steve", "sign Alex 1 64 2 hello|world||", "say hi")
        assertTrue("[Steve] §7Alex: §btp Steve" in out, out)
        assertTrue("[Steve] §7Alex: §ehello, world, , " in out, out)
        assertTrue("[Steve] §7CONSOLE: §bsay hi" in out, out)
        // Console sign notices carry the block position and world in brackets, written exactly so.
        assertTrue("§7Alex [1 ,64, 2, world]: §ehello" in out, out)
        // Alex's own commands reach neither Alex nor the console.
        assertFalse("\n§7Alex: §btp" in out || "[Alex] §7" in out, out)
    }

    @Test
    fun `a player who quits is no longer told`() {
        val s = StandIn(dir)
        s.run(steve, "as Steve /commandspy on", "join Alex", "quit Steve")
        assertFalse("[Steve]" in s.run("as Alex /tp Steve"))
    }

    @Test
    fun `stopping saves the groups`() {
        val s = StandIn(dir)
        s.run(steve, "as Steve /commandspy on")
        s.server.stop()
        // Steve's 'on' made group 2, and stopping wrote it out.
        assertTrue("\"id\":2" in File(s.folder, "rules.json").readText())
        assertTrue(File(s.folder, "config.json").readText().startsWith("{\"updateCheck\":true"))
    }
}
