/*
 * Keeps an ordered list of rules that decides the effect for an event, and exposes chat commands
 * to edit that list through the CommandManager handler annotations. A group is built empty or from
 * JSON, changed by add, remove, swap, move and own, and written back by save in the same shape the
 * JSON constructor reads. The list order is the priority order that matches uses. Sticky rules can
 * only be added, removed, swapped or moved by senders holding an extra permission for that action.
 */
package moe.weltetia.commandspy.rules

import moe.weltetia.commandspy.i18n.TL
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.CommonPlatform
import moe.weltetia.commandspy.platform.common.event.CommonEvent
import moe.weltetia.commandspy.platform.common.event.CommonNotifiable
import moe.weltetia.commandspy.rules.meta.RuleEffect
import moe.weltetia.commandspy.rules.meta.RuleMatches
import moe.weltetia.commandspy.util.CommandHandler
import moe.weltetia.commandspy.util.CommandManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class RuleGroup(var id: Long, var owner: String) : CommandManager() {
    constructor(id: Long, sender: CommonNotifiable) : this(id, sender.identifier)
    /**
     * Needs "id", "owner" and a "rules" array in the object. The rules list is already created
     * before this body runs, because the primary constructor runs property initializers first,
     * even though the property is declared below.
     */
    constructor(s: JsonObject) : this(id = s["id"].asLong, owner = s["owner"].asString) {
        for (element in s.getAsJsonArray("rules")) {
            rules.add(Rule(element.asJsonObject))
        }
    }
    var rules: ArrayList<Rule> = arrayListOf()
    /**
     * Each flag character must be one of these. "-" is accepted but sets no option, so it can fill
     * the flags slot when only a pattern is given.
     */
    val validFlags = "!sr-"

    /**
     * The first matching rule wins, so earlier rules take priority. With no match, or an empty
     * list, the result is RETURN.
     */
    fun matches(event: CommonEvent, candidate: CommonNotifiable, platform: CommonPlatform): RuleEffect {
        for (rule in this.rules) {
            if (rule.isMatch(event, candidate, platform)) {
                return rule.effect
            }
        }
        return RuleEffect.RETURN
    }

    /**
     * Fills the given object and returns it, writing the same keys the JSON constructor reads.
     */
    fun save(c: JsonObject): JsonObject {
        c.addProperty("owner", this.owner)
        c.addProperty("id", this.id)
        val j = JsonArray()

        for (rule in this.rules) j.add(rule.save(JsonObject()))
        c.add("rules", j)
        return c
    }

    @CommandHandler(usage = "[effect] [match] [flags] [pattern]", minimumArgsLength = 2, aliases = ["+", "a"], permissions = ["commandspy.rule.add"])
    fun add(sender: CommonCommandEntity, args: Array<out String>) {
        var pattern = ""
        // Flags are optional. With only effect and match given, the flag checks below see an empty
        // string.
        val flags = if (args.size >= 3) args[2] else ""

        // Any character outside validFlags rejects the whole command. For example, "rx" fails on
        // 'x' before the effect or match is looked up.
        flags.filterNot { it in validFlags }.firstOrNull()?.let {
            sender.sendMessage(TL.GROUP_INVALID_FLAG.format(sender, args[2], validFlags))
            return
        }

        // A null lookup result means the name is not known. The reply lists the accepted names.
        val effect = RuleEffect.RETURN.get(args[0]) ?: run {
            sender.sendMessage(TL.GROUP_INVALID_EFFECT.format(sender, args[0], RuleEffect.RETURN.joined()))
            return
        }

        val match = RuleMatches.NOTHING.get(args[1]) ?: run {
            sender.sendMessage(TL.GROUP_INVALID_MATCH.format(sender, args[1], RuleMatches.NOTHING.joined()))
            return
        }

        if (args.size > 3) {
            // Arguments after the flags are joined with spaces, so "a b" becomes the pattern "a b".
            pattern = args.slice(3..args.lastIndex).joinToString(" ")
        }

        // The sticky permission is checked only after the arguments have parsed, so bad input is
        // reported first.
        if ("s" in flags && !sender.hasPermission("commandspy.configure.sticky.set")) {
            sender.sendMessage(TL.RULE_STICKY_PERMISSION)
            return
        }

        val rule = Rule(effect, match, pattern, inverted = "!" in flags, regex = "r" in flags, sticky = "s" in flags)

        sender.sendMessage(rule.asString("§a"))

        // The rule is appended, so it gets the lowest priority in matches.
        this += rule

    }

    @CommandHandler(usage = "[index]", aliases = ["-", "rm", "r"], minimumArgsLength = 1, maximumArgsLength = 1, permissions = ["commandspy.rule.remove"])
    fun remove(sender: CommonCommandEntity, args: Array<out String>) {
        // Only digits pass this check, so a minus sign is rejected and the index cannot be
        // negative. That is why only the upper bound is checked below.
        if (!args[0].all { it.isDigit() }) {
            sender.sendMessage(TL.NOT_NUMERIC, args[0])
            return
        }

        val index = args[0].toInt()

        if (index >= this.rules.size) {
            sender.sendMessage(TL.RULE_NOTFOUND)
            return
        }

        // Removing a sticky rule needs its own permission on top of commandspy.rule.remove.
        if (this[index].sticky && !sender.hasPermission("commandspy.configure.sticky.remove")) {
            sender.sendMessage(TL.RULE_STICKY_PERMISSION)
            return
        }

        this.rules.removeAt(index)

        sender.sendMessage(TL.RULE_REMOVED, index)
    }

    @CommandHandler(usage = "[index] [index]", minimumArgsLength = 2, maximumArgsLength = 2, aliases = ["s"], permissions = ["commandspy.rule.swap"])
    fun swap(sender: CommonCommandEntity, args: Array<out String>) {
        for (arg in args) {
            if (!arg.all { it.isDigit() }) {
                sender.sendMessage(TL.NOT_NUMERIC, arg)
                return
            }
        }

        val ia = args[0].toInt()
        val ib = args[1].toInt()

        for (i in listOf(ia, ib)) {
            // Each index is checked on its own, and the reply names the first one that is out of
            // range.
            if (i !in this.rules.indices) {
                sender.sendMessage(TL.RULE_NOTFOUND, i)
                return
            }
        }

        if (ia == ib) {
            sender.sendMessage(TL.RULE_SWAP_SAME)
            return
        }

        val ra = this[ia]
        val rb = this[ib]

        // The sticky permission is needed if either rule is sticky.
        if (!(ra.sticky || rb.sticky) || sender.hasPermission("commandspy.configure.sticky.swap")) {
            this[ia] = rb
            this[ib] = ra
            // The replies show each rule at its new position.
            sender.sendMessage(rb.asString("§a", index = ia))
            sender.sendMessage(ra.asString("§a", index = ib))
        } else {
            sender.sendMessage(TL.RULE_STICKY_PERMISSION)
        }
    }

    @CommandHandler(usage = "[index] [index]", minimumArgsLength = 2, maximumArgsLength = 2, description = "Place first rule before second", aliases = ["m", "mv"], permissions = ["commandspy.rule.move"])
    fun move(sender: CommonCommandEntity, args: Array<out String>) {
        for (arg in args) {
            if (!arg.all { it.isDigit() }) {
                sender.sendMessage(TL.NOT_NUMERIC, arg)
                return
            }
        }

        val ia = args[0].toInt()
        val ib = args[1].toInt()

        for (i in listOf(ia, ib)) {
            if (i !in this.rules.indices) {
                sender.sendMessage(TL.RULE_NOTFOUND, i)
                return
            }
        }

        if (ia == ib) {
            sender.sendMessage(TL.RULE_MOVE_SAME)
            return
        }

        val ra = this[ia]
        val rb = this[ib]

        if (!(ra.sticky || rb.sticky) || sender.hasPermission("commandspy.configure.sticky.move")) {
            this.rules.removeAt(ia)
            // The second rule's index is read after the removal, so the first rule lands directly
            // before it. For example, [A,B,C] with "0 2" becomes [B,A,C].
            val at = this.rules.indexOf(rb)
            this.rules.add(at, ra)

            // After the insert, the moved rule sits at "at" and the second rule shifts to at + 1.
            sender.sendMessage(rb.asString("§a", index = at + 1))
            sender.sendMessage(ra.asString("§a", index = at))
        } else {
            sender.sendMessage(TL.RULE_STICKY_PERMISSION)
        }
    }

    @CommandHandler(maximumArgsLength = 1, description = "Change or clear group owner", aliases = ["o"], permissions = ["commandspy.configure"])
    fun own(sender: CommonCommandEntity, args: Array<out String>) {
        // With no argument, the owner is cleared to an empty string.
        this.owner = if (args.isEmpty()) "" else args[0]
        sender.sendMessage(TL.GROUP_OWNED, this.owner)
    }

    @CommandHandler(visible = false, aliases = ["ls"])
    override fun `_null`(sender: CommonCommandEntity, args: Array<String>) {
        for ((index, rule) in this.rules.withIndex()) {
            sender.sendMessage(rule.asString(index = index))
        }
    }

    /**
     * These helpers act directly on the rules list with no checks. get and set throw on an
     * out-of-range index, and minusAssign removes only the first equal rule.
     */
    inline fun size() = this.rules.size

    inline operator fun get(index: Int) = this.rules[index]

    inline operator fun set(index: Int, value: Rule) {
        this.rules[index] = value
    }

    inline operator fun plusAssign(value: Rule) {
        this.rules.add(value)
    }

    inline operator fun minusAssign(value: Rule) {
        this.rules.remove(value)
    }
}
