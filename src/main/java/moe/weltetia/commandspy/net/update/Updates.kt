package moe.weltetia.commandspy.net.update

import java.io.InputStreamReader
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

import moe.weltetia.commandspy.Main
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.util.Util
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlin.concurrent.thread

/**
 * Fetches and controls updates.
 */
class Updates(
        mainClass: Main
) {
    val main = mainClass
    val url = URL("https://updates.example/updates.json")
    val versions: ArrayList<VersionEntry> = ArrayList()

    /**
     * Gets the entry for a respective [version].
     */
    operator fun get(version: String) = versions.find { it.version == version }

    enum class NotifyLevel {
        NONE, BUG, UPDATE, AHEAD
    }

    /**
     * The ssl context for connecting to the update server.
     * Only the bundled certificate is trusted, so only the update server is accepted.
     */
    val sslContext: SSLContext
    /**
     * The key store starts empty and holds only the bundled certificate, so TLS accepts only a
     * server whose chain leads to it.
     */
    init {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        val ks = KeyStore.getInstance(KeyStore.getDefaultType())
        ks.load(null)

        ks.setCertificateEntry("updates.example", Util.util.getPemResource("updates.example.pem"))
        tmf.init(ks)
        sslContext = SSLContext.getInstance("TLSv1.2")
        // No key managers means no client certificate is offered.
        sslContext.init(null, tmf.trustManagers, SecureRandom())
    }

    /**
     * Runs on the fetch thread and on any other caller, one at a time.
     */
    @Synchronized
    fun testNotifySender(sender: CommonCommandEntity, notifyLevel: NotifyLevel? = null) {
        val level = if (notifyLevel == null) main.config.updateNotifyLevel else notifyLevel

        if (versions.isEmpty() || level == NotifyLevel.NONE) return
        if (!sender.hasPermission("commandspy.notify")) return

        val currentVersion = this[main.plugin.version] ?: return

        // BUG and UPDATE only choose whether to speak. Once past these checks, every matching
        // message is sent. AHEAD skips both checks.
        if (level == NotifyLevel.BUG && !currentVersion.hasBugs) return
        if (level == NotifyLevel.UPDATE && !currentVersion.hasUpdate) return

        if (currentVersion.hasBugs)
            sender.sendMessage("§7[Commandspy] §c${currentVersion.bugsDescription}")
        if (currentVersion.hasUpdate)
            sender.sendMessage("§7[Commandspy] §6An update is available.")
        if (currentVersion.isAhead)
            sender.sendMessage("§7[Commandspy] §6This version is marked as ahead of current release.")
    }

    /**
     * Fetches and parses the update list from the remote server.
     */
    fun fetch(notify: CommonCommandEntity? = null) {
        if (!main.config.updateCheck) return

        // The request runs on its own thread, so enabling the plugin does not wait on the network.
        thread {
            try {
                val connection = url.openConnection() as HttpsURLConnection

                // A read that stalls for more than 1000 ms throws and is caught below.
                connection.readTimeout = 1000
                connection.requestMethod = "GET"
                connection.useCaches = false
                connection.doInput = true
                connection.sslSocketFactory = sslContext.socketFactory

                val document = JsonParser()
                        .parse(InputStreamReader(connection.inputStream))
                        .asJsonArray

                // Reached only after a successful parse, so a failed request or bad JSON keeps the
                // previous entries. The list is refilled under the lock that testNotifySender holds.
                synchronized(this) {
                    versions.clear()
                    document.forEach {
                        if (it is JsonObject)
                            versions.add(VersionEntry(it))
                    }
                }
            } catch (e: Exception) { e.printStackTrace() }

            // This runs even after a failed fetch and uses whatever entries remain.
            if (notify != null) testNotifySender(notify)
        }
    }
}
