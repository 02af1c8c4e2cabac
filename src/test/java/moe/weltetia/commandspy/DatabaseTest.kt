/*
 * Checks the Database watcher end to end: events the rules send to it become rows, status reports
 * them, and an unusable URL fails only that one command.
 */
package moe.weltetia.commandspy

import java.io.File
import java.sql.DriverManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DatabaseTest {
    @TempDir lateinit var dir: File

    @Test
    fun `the events that the rules let through are logged, and database reports them`() {
        val s = StandIn(dir)
        // Run before the rule for the database exists, so it is not logged and the count is 3.
        s.run("join Alex", "as Alex /before")
        s.run("commandspy new", "commandspy group 1 remove 0", "commandspy group 1 add include cid - database")
        s.run("as Alex /tp 1 2 3", "sign Alex 4 64 5 a|b|c|d")
        val url = "jdbc:sqlite:" + File(s.folder, "database.db").path
        // The third row is the 'commandspy database' command itself, logged before status counts.
        assertEquals("§7Database: $url\n§7Connection valid: true\n§7Events logged: 3\n", s.run("commandspy database"))
        val rows = DriverManager.getConnection(url).use { c ->
            c.createStatement().executeQuery("SELECT event_type, sender_name, sender_address, message, world, x, y, z FROM commandspy_events").use {
                // Each row becomes its eight columns joined by spaces, and a null world prints as
                // 'null'.
                generateSequence { if (it.next()) (1..8).joinToString(" ") { i -> "${it.getString(i)}" } else null }.toList()
            }
        }
        assertEquals(listOf("0 Alex 127.0.0.1 tp 1 2 3 world 0 64 0", "1 Alex 127.0.0.1 a, b, c, d world 4 64 5",
            "0 CONSOLE ::1 commandspy database null 0 0 0"), rows)
    }

    @Test
    fun `a URL that cannot be opened fails the command and the server goes on`() {
        val s = StandIn(dir)
        val out = s.run("commandspy config put databaseUrl jdbc:none:here", "commandspy database", "commandspy version")
        assertTrue("An internal error occurred while attempting to perform this command\n§6Commandspy version" in out, out)
    }
}
