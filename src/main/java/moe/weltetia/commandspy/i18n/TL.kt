/*
 * Holds each text sent to command senders as a fixed string, with § colour codes and String.format
 * placeholders. toString gives the text as written, and format fills the placeholders from the
 * arguments.
 */
package moe.weltetia.commandspy.i18n

import moe.weltetia.commandspy.platform.common.CommonCommandEntity

/**
 * Messages sent to command senders. Placeholders are those of String.format.
 */
enum class TL(private val text: String) {
    SAVED("§aConfig and rules saved."),
    VERSION_VERSION("§6Commandspy version %s"),
    VERSION_GPL("§7This program is free software under the GNU General Public License."),
    ON("§aCommandspy is on: you see the commands that your rules allow."),
    OFF("§aCommandspy is off."),
    GROUP_INITIALISED("§aCreated rule group %s."),
    GROUP_NOTFOUND("§cNo such rule group."),
    GROUP_NOTOWNER("§cYou do not own that rule group."),
    GROUP_REMOVED("§aRule group removed."),
    GROUP_SWAP_SAME("§cA group cannot be swapped with itself."),
    GROUP_SWAPPED("§aRule groups swapped."),
    GROUP_MOVE_SAME("§cA group cannot be moved before itself."),
    GROUP_MOVED("§aRule group moved."),
    GROUP_LIST_HEADER_ID("ID"),
    GROUP_LIST_HEADER_OWNER("Owner"),
    GROUP_LIST_HEADER_SIZE("Rules"),
    GROUP_INVALID_FLAG("§cInvalid flags '%s'; valid flags are %s."),
    GROUP_INVALID_EFFECT("§cInvalid effect '%s'; choose one of %s."),
    GROUP_INVALID_MATCH("§cInvalid match '%s'; choose one of %s."),
    GROUP_OWNED("§aGroup owner set to '%s'."),
    RULE_STICKY_PERMISSION("§cYou may not do that to a sticky rule."),
    RULE_NOTFOUND("§cNo rule at that index."),
    RULE_REMOVED("§aRemoved rule %s."),
    RULE_SWAP_SAME("§cA rule cannot be swapped with itself."),
    RULE_MOVE_SAME("§cA rule cannot be moved before itself."),
    NOT_NUMERIC("§c'%s' is not a number."),
    CONFIG_ENUM_WRONG("§c'%s' is not one of %s."),
    CONFIG_SET("§a%s set to %s."),
    COMMAND_UNKNOWN("§cUnknown subcommand '%s'; see help."),
    COMMAND_NO_PERMISSION("§cYou do not have permission to do that."),
    /**
     * Takes the subcommand name and its usage. An empty usage gives 'Usage: on ' with a trailing
     * space, as CommandsTest checks.
     */
    COMMAND_USAGE("§cUsage: %s %s");

    /**
     * Placeholders stay unfilled here, and the tests compare output with this raw text.
     */
    override fun toString() = text

    /**
     * String.format ignores surplus arguments and throws MissingFormatArgumentException when one
     * is missing, so callers must supply at least one argument per placeholder.
     */
    fun format(sender: CommonCommandEntity, vararg args: Any): String = text.format(*args)
}
