/*
 * Keeps an ordered list of rule groups, stores them in rules.json in the plugin data directory,
 * and decides which watchers receive each event. notify asks matches about every registered
 * watcher, and matches walks the groups in list order until one gives an INCLUDE or EXCLUDE
 * verdict. loadGroups either seeds a default group for a new file or replaces the list from JSON,
 * then raises base so that ids from append stay above every loaded id.
 */
package moe.weltetia.commandspy.rules

import java.io.File
import java.io.FileWriter
import java.io.InputStreamReader
import moe.weltetia.commandspy.Main
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.CommonPlatform
import moe.weltetia.commandspy.platform.common.event.CommonEvent
import moe.weltetia.commandspy.platform.common.event.CommonNotifiable
import moe.weltetia.commandspy.rules.meta.RuleEffect
import moe.weltetia.commandspy.rules.meta.RuleMatches
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class RuleGroupManager(mainClass: Main) {

    private val main = mainClass

    val groups = ArrayList<RuleGroup>()

    private val watchers = ArrayList<CommonNotifiable>()

    /**
     * Highest group id issued so far; it only grows, and -1 means none, so the first group gets id
     * 0.
     */
    private var base = -1L

    fun notify(event: CommonEvent, platform: CommonPlatform) {
        watchers.forEach { if (this.matches(event, it, platform)) it.notify(event) }
    }

    fun addWatcher(watcher: CommonNotifiable) = watchers.add(watcher)

    fun removeWatcher(watcher: CommonNotifiable) = watchers.remove(watcher)

    @Throws(IllegalAccessException::class)
    fun saveGroups() {
        val filterFile = File(main.plugin.dataDirectory, "rules.json")
        val filterConfig = JsonArray()

        // The JSON array keeps list order, which matters because matches takes the first group's
        // verdict.
        groups.forEach { filterConfig.add(it.save(JsonObject())) }

        try {
            FileWriter(filterFile).use { writer ->
                Gson().toJson(filterConfig, writer)
                writer.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadGroups() {
        try {
            val filterFile = File(main.plugin.dataDirectory, "rules.json")
            val filterConfig: JsonArray? =
                if (filterFile.createNewFile()) {
                    val group = RuleGroup(++this.base, "")
                    group += Rule(
                        RuleEffect.EXCLUDE,
                        RuleMatches.CANDIDATE_HAS_PERMISSION,
                        "commandspy.use",
                        true,
                        regex = false
                    )
                    this.groups += group
                    saveGroups()
                    null
                } else InputStreamReader(filterFile.inputStream()).use { JsonParser().parse(it) }.asJsonArray

            filterConfig?.let {
                // The list is cleared only after parsing succeeded; a read or parse error goes to
                // the catch and leaves the groups unchanged.
                groups.clear()
                groups += it.map { item -> RuleGroup(item.asJsonObject) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even after a failed load. Example: loaded ids 0, 3 and 7 with base -1 give base 7,
        // so append next issues 8.
        recalculateBase()
    }

    fun recalculateBase() {
        // An empty list yields -1, which never lowers base.
        val current = groups.maxByOrNull { it.id }?.id ?: -1L
        if (current > this.base) this.base = current
    }

    fun matches(event: CommonEvent, candidate: CommonNotifiable, platform: CommonPlatform): Boolean {
        groups.forEach {
            // Any other result passes on to the next group.
            when (it.matches(event, candidate, platform)) {
                RuleEffect.INCLUDE -> return true
                RuleEffect.EXCLUDE -> return false
                else -> {}
            }
        }

        return main.config.defaultEffect == RuleEffect.INCLUDE
    }

    fun size() = groups.size

    /**
     * If ids repeat, the last matching group in the list is returned.
     */
    operator fun get(index: Long) = groups.filter { it.id == index }.lastOrNull()
    operator fun get(index: CommonCommandEntity) = groups.filter { it.owner == index.identifier }.lastOrNull()

    // A numeric index selects by id; "\\" and "~" pick the sender's first and last group,
    // "-" and "+" the first and last group overall.
    operator fun get(index: String, sender: CommonCommandEntity): RuleGroup? {
        return when {
            (index.all { it.isDigit() }) -> get(index.toLong())
            (index == "\\") -> groups.firstOrNull { it.owner == sender.identifier }
            (index == "~") -> groups.lastOrNull { it.owner == sender.identifier }
            (index == "-") -> groups.firstOrNull()
            (index == "+") -> groups.lastOrNull()
            else -> null
        }
    }

    /**
     * Indexes by list position, not by group id.
     */
    operator fun set(index: Int, value: RuleGroup) {
        groups[index] = value
    }

    operator fun plusAssign(value: RuleGroup) {
        groups += value
    }
    operator fun minusAssign(value: RuleGroup) {
        groups -= value
    }


    /**
     * Adds the group in memory only; saveGroups must run to persist it.
     */
    fun append(sender: CommonCommandEntity): RuleGroup {
        ++base
        val group = RuleGroup(base, sender)

        group += Rule(
            RuleEffect.RETURN,
            RuleMatches.CANDIDATE_IDENTIFIER,
            sender.identifier,
            true,
            false,
            true
        )

        groups += group

        return group
    }
}
