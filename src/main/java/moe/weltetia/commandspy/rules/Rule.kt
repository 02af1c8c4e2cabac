/*
 * Rule is one configurable test that checks an event, its sender or the candidate recipient
 * against a pattern, a permission or a flag, and can invert the outcome. Whether a rule comes from
 * JSON or from explicit arguments, regex is forced off unless the match kind allows it. The
 * pattern is compiled whenever regex stays on. isMatch applies the test, and asString prints the
 * rule as one aligned line.
 */
package moe.weltetia.commandspy.rules

import java.util.regex.Pattern

import moe.weltetia.commandspy.platform.common.CommonPlatform
import moe.weltetia.commandspy.platform.common.event.CommonEvent
import moe.weltetia.commandspy.platform.common.event.CommonNotifiable
import moe.weltetia.commandspy.rules.meta.RuleEffect
import moe.weltetia.commandspy.rules.meta.RuleMatches
import moe.weltetia.commandspy.util.AnnotationConfig
import moe.weltetia.commandspy.util.ConfigInclude
import com.google.gson.JsonObject
import kotlin.jvm.JvmField

class Rule : AnnotationConfig {
    @ConfigInclude @JvmField var inverted = false
    @ConfigInclude @JvmField var sticky = false
    @ConfigInclude @JvmField var regex = false

    @ConfigInclude @JvmField var effect = RuleEffect.INCLUDE
    @ConfigInclude @JvmField var match = RuleMatches.NOTHING
    @ConfigInclude @JvmField var pattern = ""

    /**
     * Compiled form of pattern, read only when regex is true; it stays the empty pattern until
     * then.
     */
    @Transient protected var compiled: Pattern = Pattern.compile("")

    constructor() : super()

    constructor(it: JsonObject) : this() {
        load(it)
        // Regex is kept only if the loaded match kind supports it, and the pattern is compiled
        // after that check.
        regex = regex && match.regex

        if (regex) {
            compiled = Pattern.compile(pattern)
        }
    }

    constructor(effect: RuleEffect, match: RuleMatches, pattern: String = "", inverted: Boolean = false, regex: Boolean = false, sticky: Boolean = false) : this() {
        this.sticky = sticky
        this.inverted = inverted
        this.effect = effect

        // Match is set first so that setRegex can mask regex with match.regex, and setPattern runs
        // last so the final pattern is the one compiled.
        setMatch(match)
        setRegex(regex)
        setPattern(pattern)
    }

    /**
     * Picks the tested value by match, then flips it with inverted; for example an IS_CHAT rule on
     * an event with id 2 gives true, or false if inverted.
     */
    fun isMatch(event: CommonEvent, candidate: CommonNotifiable, platform: CommonPlatform): Boolean {
        return when (match) {
            RuleMatches.NOTHING -> false
            // event type ids: 0 = command, 1 = sign, 2 = chat
            RuleMatches.IS_COMMAND -> event.event == 0
            RuleMatches.IS_SIGN -> event.event == 1
            RuleMatches.IS_CHAT -> event.event == 2

            RuleMatches.MESSAGE -> patternMatches(event.message)

            RuleMatches.COMMAND -> patternMatches(event.command)
            RuleMatches.COMMAND_ARGS -> patternMatches(event.commandArgs)

            RuleMatches.LINE_0 -> patternMatches(event.line0)
            RuleMatches.LINE_1 -> patternMatches(event.line1)
            RuleMatches.LINE_2 -> patternMatches(event.line2)
            RuleMatches.LINE_3 -> patternMatches(event.line3)

            RuleMatches.COMMAND_IS_VALID -> platform.hasCommand(event.command)

            // For permission matches the pattern is passed as the permission string and is never
            // treated as a regex.
            RuleMatches.CANDIDATE_HAS_PERMISSION -> candidate.hasPermission(pattern)
            RuleMatches.CANDIDATE_IS_PLAYER -> candidate.isPlayer
            RuleMatches.CANDIDATE_IDENTIFIER -> patternMatches(candidate.identifier)
            RuleMatches.CANDIDATE_HOST -> patternMatches(candidate.address)
            RuleMatches.CANDIDATE_NAME -> patternMatches(candidate.name)

            RuleMatches.SENDER_HAS_PERMISSION -> event.sender.hasPermission(pattern)
            RuleMatches.SENDER_IS_PLAYER -> event.sender.isPlayer
            RuleMatches.SENDER_IDENTIFIER -> patternMatches(event.sender.identifier)
            RuleMatches.SENDER_HOST -> patternMatches(event.sender.address)
            RuleMatches.SENDER_NAME -> patternMatches(event.sender.name)

            else -> false
        } xor inverted
    }

    /**
     * Null values never match. A regex must cover the whole string, so tp.* matches tphere but not
     * xtp; without regex only exact equality counts.
     */
    private fun patternMatches(str: String?): Boolean {
        if (str == null) return false
        // An empty pattern matches only an empty string, even with regex on.
        if (pattern.isEmpty()) return pattern == str
        return if (regex) compiled.matcher(str).matches() else pattern == str
    }

    fun setPattern(pattern: String) {
        this.pattern = pattern
        if (regex) compiled = Pattern.compile(pattern)
    }

    fun getPattern(): String = pattern

    fun setRegex(regex: Boolean) {
        this.regex = regex && match.regex
        if (regex) compiled = Pattern.compile(pattern)
    }

    fun getRegex(): Boolean = regex

    fun setMatch(matches: RuleMatches) {
        match = matches
        regex = regex && matches.regex
        if (regex) compiled = Pattern.compile(pattern)
    }

    fun getMatch(): RuleMatches = match

    /**
     * Builds one fixed-width line in which each empty flag still takes one column. For example,
     * index 3, INCLUDE, MESSAGE, inverted and regex with pattern a yields 3    INCLUDE MESSAGE
     * ! r 'a'.
     */
    fun asString(prefix: String = "", shortEffect: Boolean = false, shortMatch: Boolean = false, index: Int? = null): String {
        return "%s %-7s %-10s %-1s%-1s%-1s '%s'".format(
                prefix + (if (index != null) "%-3s ".format(index) else ""),
                if (shortEffect) effect.short else effect.name,
                if (shortMatch) getMatch().short else getMatch().name,
                if (inverted) "!" else "",
                if (sticky) "s" else "",
                if (getRegex()) "r" else "",
                getPattern()
        )
    }
}
