/*
 * Defines the plugin's subcommands as methods tagged with CommandHandler, whose annotations carry
 * aliases, required permissions, argument-count bounds and descriptions for the CommandManager
 * base class. Most handlers work on the shared, ordered list main.groups.groups of rule groups:
 * they resolve a group from its text id with main.groups.get, check that the sender owns it or
 * holds a configure permission, then reorder, remove or edit it. The on and off toggles add or
 * drop a sender-owned group that includes commands. The remaining handlers pass through to the
 * config, update notifications, database status and help. Only save and config call main.save().
 */
package moe.weltetia.commandspy

import java.sql.SQLException
import moe.weltetia.commandspy.i18n.TL
import moe.weltetia.commandspy.net.update.Updates
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.rules.Rule
import moe.weltetia.commandspy.rules.RuleGroup
import moe.weltetia.commandspy.rules.meta.RuleEffect
import moe.weltetia.commandspy.rules.meta.RuleMatches
import moe.weltetia.commandspy.util.CommandHandler
import moe.weltetia.commandspy.util.CommandManager

class Commands(mainClass: Main) : CommandManager() {
    /**
     * Shared plugin state that every handler reads and changes: groups, config, updates and
     * database.
     */
    private val main = mainClass

    @CommandHandler(permissions = ["commandspy.configure"], maximumArgsLength = 0, description = "Saves config and rules to file")
    fun save(sender: CommonCommandEntity, args: Array<String>) {
        main.save()
        sender.sendMessage(TL.SAVED)
    }

    @CommandHandler(aliases = arrayOf("v", "--version"), maximumArgsLength = 0, description = "Plugin version information")
    fun version(sender: CommonCommandEntity, args: Array<String>) {
        sender.sendMessage(TL.VERSION_VERSION.format(sender, main.plugin.version))
        sender.sendMessage(TL.VERSION_GPL)
        sender.sendMessage("§7https://repo.example/commandspy3/")
    }

    @CommandHandler(aliases = arrayOf("cfg"), permissions = ["commandspy.configure"], description = "Plugin config")
    fun config(sender: CommonCommandEntity, args: Array<String>) {
        main.config.onCommand(sender, args)
        // Saves after every config subcommand, whatever that subcommand did.
        main.save()
    }

    @CommandHandler(aliases = arrayOf("true"), permissions = ["commandspy.rule", "commandspy.on"], maximumArgsLength = 0, description = "Enable your commandspy")
    fun on(sender: CommonCommandEntity, args: Array<String>) {
        // Clears any earlier on-group first, so running on twice does not leave two include groups
        // behind.
        cullOnRule(sender)

        val ownGroups = main.groups.groups.filter { g -> sender.identifier.equals(g.owner) }
        if (ownGroups.isEmpty()) {
            main.groups.append(sender)
        }

        // Appends a fresh group owned by the sender and adds to it, through the += operator, an
        // INCLUDE rule that matches IS_COMMAND.
        main.groups.append(sender).let { it += Rule(RuleEffect.INCLUDE, RuleMatches.IS_COMMAND) }

        sender.sendMessage(TL.ON)
    }

    @CommandHandler(aliases = arrayOf("false"), permissions = ["commandspy.rule", "commandspy.off"], maximumArgsLength = 0, description = "Disable your commandspy")
    fun off(sender: CommonCommandEntity, args: Array<String>) {
        // Removes at most one matching group per call, so groups stacked by earlier calls need
        // further off calls.
        cullOnRule(sender)

        sender.sendMessage(TL.OFF)
    }

    // Drops the sender's last group that holds a plain "is command" rule, as created by `on`
    private fun cullOnRule(sender: CommonCommandEntity) {
        // A group qualifies only if the sender owns it, its size() is 2 and it has a non-inverted
        // IS_COMMAND rule; lastOrNull takes the latest in list order and gives null when none
        // qualify, leaving the list as it was.
        val offGroup = main.groups.groups.filter { g -> sender.identifier.equals(g.owner) && g.size() == 2 && g.rules.filter { r -> r.match == RuleMatches.IS_COMMAND && !r.inverted }.isNotEmpty() }.lastOrNull()
        offGroup?.let { main.groups.groups.remove(it) }
    }

    @CommandHandler(aliases = arrayOf("+", "n", "a"), permissions = ["commandspy.rule"], maximumArgsLength = 0, description = "Create a new rulegroup assigned to you")
    fun new(sender: CommonCommandEntity, args: Array<String>) {
        sender.sendMessage(TL.GROUP_INITIALISED.format(sender, main.groups.append(sender).id))
    }

    @CommandHandler(aliases = arrayOf("-", "rm", "r"), permissions = ["commandspy.rule"], usage = "[id]", description = "Remove a rulegroup", minimumArgsLength = 1, maximumArgsLength = 1)
    fun remove(sender: CommonCommandEntity, args: Array<String>) {
        // Looks the group up from the raw argument in the context of the sender; null means no
        // match.
        val group = main.groups.get(args[0], sender)
        if (group == null) {
            sender.sendMessage(TL.GROUP_NOTFOUND)
            return
        }
        // Owners may remove their own groups; anyone else needs commandspy.configure.
        if (!group.owner.equals(sender.identifier) && !sender.hasPermission("commandspy.configure")) {
            sender.sendMessage(TL.GROUP_NOTOWNER)
            return
        }

        main.groups -= group
        sender.sendMessage(TL.GROUP_REMOVED)
    }

    @CommandHandler(aliases = arrayOf("s"), permissions = ["commandspy.rule"], usage = "[id] [id]", description = "Swap two groups", minimumArgsLength = 2, maximumArgsLength = 2)
    fun swap(sender: CommonCommandEntity, args: Array<String>) {
        val g1 = main.groups.get(args[0], sender)
        val g2 = main.groups.get(args[1], sender)
        if (g1 == null || g2 == null) {
            // Names the id that failed; when both fail, only the first id is reported.
            sender.sendMessage(TL.GROUP_NOTFOUND, if (g1 == null) args[0] else args[1])
            return
        }
        if (g1 == g2) {
            sender.sendMessage(TL.GROUP_SWAP_SAME)
            return
        }
        // Both groups must pass the ownership check, and any failure returns before the list
        // changes.
        for (g in mutableListOf(g1, g2)) {
            if (!g.owner.equals(sender.identifier) && !sender.hasPermission("commandspy.configure")) {
                sender.sendMessage(TL.GROUP_NOTOWNER)
                return
            }
        }
        val index1 = main.groups.groups.indexOf(g1)
        val index2 = main.groups.groups.indexOf(g2)
        // Writes each group into the other's slot, so [A, B, C] swapping A and C becomes [C, B,
        // A].
        this.main.groups.groups[index1] = g2
        this.main.groups.groups[index2] = g1
        sender.sendMessage(TL.GROUP_SWAPPED)
    }

    @CommandHandler(aliases = arrayOf("m", "mv"), permissions = ["commandspy.rule"], usage = "[id] [id]", description = "Place first group before second", minimumArgsLength = 2, maximumArgsLength = 2)
    fun move(sender: CommonCommandEntity, args: Array<String>) {
        val g1 = main.groups.get(args[0], sender)
        val g2 = main.groups.get(args[1], sender)
        if (g1 == null || g2 == null) {
            sender.sendMessage(TL.GROUP_NOTFOUND, if (g1 == null) args[0] else args[1])
            return
        }
        if (g1 == g2) {
            sender.sendMessage(TL.GROUP_MOVE_SAME)
            return
        }
        for (g in mutableListOf(g1, g2)) {
            if (!g.owner.equals(sender.identifier) && !sender.hasPermission("commandspy.configure")) {
                sender.sendMessage(TL.GROUP_NOTOWNER)
                return
            }
        }
        // g1 is removed before g2's index is read, so the index fits the shortened list: moving C
        // before A in [A, B, C] gives [A, B], index 0, then [C, A, B]; moving A before C gives [B,
        // C], index 1, then [B, A, C].
        main.groups.groups.remove(g1)
        val index2 = main.groups.groups.indexOf(g2)
        this.main.groups.groups.add(index2, g1)
        sender.sendMessage(TL.GROUP_MOVED)
    }

    @CommandHandler(permissions = ["commandspy.rule"], maximumArgsLength = 1, description = "Display a list of groups")
    fun groups(sender: CommonCommandEntity, args: Array<String>) {
        val owner = if (args.isNotEmpty()) args[0] else null
        // The owner match ignores case; with no argument the filter passes every group.
        listGroups(sender, filter = { gr -> owner?.equals(gr.owner, true) ?: true })
    }

    @CommandHandler(permissions = ["commandspy.rule"], maximumArgsLength = 1, description = "Display a list of rules", usage = "[identifier]", aliases = arrayOf("ls"))
    fun rules(sender: CommonCommandEntity, args: Array<String>) {
        val owner = if (args.isNotEmpty()) args[0] else null
        listGroups(sender,
                additional = { gr ->
                    gr.rules.forEachIndexed { id, r ->
                        sender.sendMessage(r.asString("    ", false, false, id))
                    }
                },
                filter = { gr -> owner?.equals(gr.owner, true) ?: true })
    }

    fun listGroups(sender: CommonCommandEntity, additional: (RuleGroup) -> Unit = {}, filter: (RuleGroup) -> Boolean = { gr -> true }) {
        // The header uses the same column widths as each row: 4 for the id and 36 for the owner.
        sender.sendMessage("%-4s %-36s %s".format(TL.GROUP_LIST_HEADER_ID, TL.GROUP_LIST_HEADER_OWNER, TL.GROUP_LIST_HEADER_SIZE))
        main.groups.groups.filter(filter).forEach { gr ->
            sender.sendMessage("%04d %-36s #%d".format(gr.id, gr.owner, gr.size()))
            additional.invoke(gr)
        }
    }

    @CommandHandler(aliases = arrayOf("g", "gr"), permissions = ["commandspy.rule"], description = "Manipulate the rules in a group", minimumArgsLength = 1)
    fun group(sender: CommonCommandEntity, args: Array<String>) {
        val group = main.groups.get(args[0], sender)
        if (group == null) {
            sender.sendMessage(TL.GROUP_NOTFOUND)
            return
        }
        // Editing another's group checks commandspy.configure.other, not the commandspy.configure
        // that remove, swap and move check.
        if (!group.owner.equals(sender.identifier) && !sender.hasPermission("commandspy.configure.other")) {
            sender.sendMessage(TL.GROUP_NOTOWNER)
            return
        }

        // Hands over the full argument array, with the group id still at index 0.
        group.strippedCommand(sender, args)
    }

    @CommandHandler(permissions = ["commandspy.configure"], maximumArgsLength = 0, description = "Display cached update notifications")
    fun updates(sender: CommonCommandEntity, args: Array<String>) {
        // Shows the cached notifications at the AHEAD level to this sender only.
        this.main.updates.testNotifySender(sender, Updates.NotifyLevel.AHEAD)
    }

    @CommandHandler(permissions = ["commandspy.configure"], maximumArgsLength = 0, description = "Basic database status")
    @Throws(SQLException::class)
    fun database(sender: CommonCommandEntity, args: Array<String>) {
        this.main.database.status(sender)
    }

    @CommandHandler(visible = false)
    override fun _null(sender: CommonCommandEntity, args: Array<String>) {
        help(sender, args)
    }
}
