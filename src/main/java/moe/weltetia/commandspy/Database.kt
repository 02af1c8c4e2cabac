/*
 * Writes each event passed to notify as one row of commandspy_events. connect opens the JDBC
 * connection on first use and caches it with its URL. Later calls reuse it while it is open and
 * the URL is unchanged; otherwise they close it and reconnect, creating the table if it is absent.
 * status reports the URL, whether the connection answers and the row count.
 */
package moe.weltetia.commandspy

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.SQLException
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.event.CommonEvent
import moe.weltetia.commandspy.platform.common.event.CommonNotifiable

/**
 * A watcher that logs the events reaching it over JDBC. As a candidate of the rules it answers as
 * the console does.
 */
class Database(mainClass: Main) : CommonNotifiable {
    private val main = mainClass
    private var connection: Connection? = null
    private var connectionUrl = ""

    override val identifier = "database"
    override val name = "database"
    override val address = "::1"
    override val isPlayer = false

    override fun hasPermission(permission: String) = true

    /**
     * The configured JDBC URL, or an SQLite file in the data folder when none is set. Read on each
     * use, so creating the database does not read the settings, and a changed URL is taken up.
     */
    val url: String
        get() = main.config.databaseUrl.ifEmpty { "jdbc:sqlite:" + File(main.plugin.dataDirectory, "database.db").path }

    @Throws(SQLException::class)
    private fun connect(): Connection {
        val url = url
        // Example: after config put databaseUrl, the next call sees a different URL, closes the
        // old connection and opens one on the new URL.
        connection?.let { if (!it.isClosed && url == connectionUrl) return it else it.close() }
        val c = DriverManager.getConnection(url)
        c.createStatement().use {
            // Runs on every new connection, so a new database file gets the table. world is the
            // only nullable column, so events without a world store null there.
            it.executeUpdate("CREATE TABLE IF NOT EXISTS commandspy_events (logged_at BIGINT NOT NULL, " +
                    "event_type INTEGER NOT NULL, sender_identifier VARCHAR(64) NOT NULL, sender_name VARCHAR(64) NOT NULL, " +
                    "sender_address VARCHAR(64) NOT NULL, message TEXT NOT NULL, world VARCHAR(64), " +
                    "x INTEGER NOT NULL, y INTEGER NOT NULL, z INTEGER NOT NULL)")
        }
        // Stored only once the table exists; if opening or creating fails, the exception leaves
        // both fields as they were.
        connection = c
        connectionUrl = url
        return c
    }

    override fun notify(event: CommonEvent) {
        try {
            connect().prepareStatement("INSERT INTO commandspy_events (logged_at, event_type, sender_identifier, " +
                    "sender_name, sender_address, message, world, x, y, z) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").use {
                // Stamped when the row is written, in milliseconds since the epoch.
                it.setLong(1, System.currentTimeMillis())
                it.setInt(2, event.event)
                it.setString(3, event.sender.identifier)
                it.setString(4, event.sender.name)
                it.setString(5, event.sender.address)
                it.setString(6, event.message)
                it.setString(7, event.worldName)
                it.setInt(8, event.x)
                it.setInt(9, event.y)
                it.setInt(10, event.z)
                it.executeUpdate()
            }
        } catch (e: SQLException) {
            // A failed insert is printed and dropped, so notify never passes an SQLException on to
            // whoever delivers the event.
            e.printStackTrace()
        }
    }

    /**
     * Unlike notify, this lets SQLException reach the caller, and DatabaseTest shows a bad URL
     * failing the command. The URL is sent before connecting, so it is shown even then.
     */
    @Throws(SQLException::class)
    fun status(sender: CommonCommandEntity) {
        sender.sendMessage("§7Database: $url")
        val c = connect()
        sender.sendMessage("§7Connection valid: ${c.isValid(5)}")
        c.createStatement().use { s ->
            s.executeQuery("SELECT COUNT(*) FROM commandspy_events").use {
                // COUNT(*) yields exactly one row, so the result of next is not checked.
                it.next()
                sender.sendMessage("§7Events logged: ${it.getLong(1)}")
            }
        }
    }
}
