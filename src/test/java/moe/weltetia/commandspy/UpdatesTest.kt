package moe.weltetia.commandspy

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpsServer
import java.io.File
import moe.weltetia.commandspy.net.update.Updates.NotifyLevel
import moe.weltetia.commandspy.net.update.VersionEntry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.UpdateServer

/**
 * The plugin reaches the stand-in update server as updates.example, through stubs/hosts.
 */
class UpdatesTest {
    @TempDir lateinit var dir: File
    private lateinit var server: HttpsServer

    private val bugs = "§7[Commandspy] §cLoses rules."
    private val update = "§7[Commandspy] §6An update is available."
    private val ahead = "§7[Commandspy] §6This version is marked as ahead of current release."

    @BeforeEach
    fun start() {
        val list = File(dir, "updates.json")
        list.writeText("""[{"version":"2.0.0"},{"version":"3.0.0","hasBugs":true,"bugsDescription":"Loses rules.","hasUpdate":true}]""")
        // A fresh server for each test, since one test stops it partway.
        server = UpdateServer.start(list, 443)
    }

    @AfterEach
    fun stop() = server.stop(0)

    @Test
    fun `the console is told at enable and a player with the permission at join`() {
        val s = StandIn(dir)
        // The bug notice comes before the update notice.
        assertEquals("$bugs\n$update\n", s.await(update))
        val out = s.run("join Steve commandspy.notify", "join Alex")
        // Alex lacks commandspy.notify, so only Steve is told.
        assertEquals("[Steve] $bugs\n[Steve] $update\n", out)
    }

    @Test
    fun `updates shows the cached notices, and a failed fetch keeps them`() {
        val s = StandIn(dir)
        s.await(update)
        server.stop(0)
        // With the server down this fetch fails, yet the cached notices are sent again.
        s.main.updates.fetch(s.main.console)
        assertEquals("$bugs\n$update\n", s.await(update))
        assertEquals("$bugs\n$update\n", s.run("commandspy updates"))
    }

    @Test
    fun `no check when updateCheck is off`() {
        StandIn(dir).run("commandspy config put updateCheck false")
        val s = StandIn(dir)
        // Gives a fetch time to finish, had one been started.
        Thread.sleep(1000)
        assertTrue(s.main.updates.versions.isEmpty())
        assertEquals("", s.run())
    }

    @Test
    fun `the notify level decides what is told`() {
        val s = StandIn(dir)
        s.await(update)
        val updates = s.main.updates
        fun told(level: NotifyLevel, entry: String): String {
            // Replaces the fetched list with one entry for the running version and sends what the
            // level allows.
            updates.versions.clear()
            updates.versions.add(VersionEntry(JsonParser.parseString("""{"version":"3.0.0",$entry}""").asJsonObject))
            updates.testNotifySender(s.main.console, level)
            return s.run()
        }
        val both = """"hasBugs":true,"bugsDescription":"Loses rules.","hasUpdate":true"""
        assertEquals("", told(NotifyLevel.NONE, both))
        assertEquals("", told(NotifyLevel.BUG, """"hasUpdate":true"""))
        // Under BUG, an update alone is not told, but a bug brings both notices.
        assertEquals("$bugs\n$update\n", told(NotifyLevel.BUG, both))
        // Under UPDATE, a bug without an update is not told.
        assertEquals("", told(NotifyLevel.UPDATE, """"hasBugs":true,"bugsDescription":"x""""))
        assertEquals("$update\n", told(NotifyLevel.UPDATE, """"hasUpdate":true"""))
        assertEquals("$ahead\n", told(NotifyLevel.AHEAD, """"isAhead":true"""))
        // The second version key replaces the first, so the entry is for 1.0, not 3.0.0, and
        // nothing is told.
        assertEquals("", told(NotifyLevel.AHEAD, """"version":"1.0","isAhead":true"""))
    }
}
