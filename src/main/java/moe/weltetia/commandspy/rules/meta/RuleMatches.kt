/*
 * Enumerates the event properties a rule can test, each with a short alias and a help text for
 * users. The regex flag defaults to true. It is set false for NOTHING, the event-type and
 * is-player checks, COMMAND_IS_VALID and both permission entries.
 */
package moe.weltetia.commandspy.rules.meta

enum class RuleMatches(val short: String, val description: String, val regex: Boolean = true) {
    NOTHING("not", "Matches nothing", false),

    IS_SIGN("eis", "Matches if this is a sign event", false),
    IS_COMMAND("eic", "Matches if this is a command event", false),
    IS_CHAT("eich", "Matches if this is a chat event", false),

    MESSAGE("m", "Contents of the message. Player commands do not have a leading slash, sign lines are concatenated"),
    COMMAND("c", "The initial command, if the message is a command"),
    COMMAND_ARGS("a", "The remainder of the line after the command itself"),
    COMMAND_IS_VALID("ic", "Does the command in question actually exist?", false),

    LINE_0("l0", "First line on a sign"),
    LINE_1("l1", "Second line on a sign"),
    LINE_2("l2", "Third line on a sign"),
    LINE_3("l3", "Fourth line on a sign"),

    SENDER_IS_PLAYER("sip", "Matches if the entity which triggered this event is a player", false),
    SENDER_HOST("sh", "Matches the host of an entity (console is always ::1)"),
    SENDER_NAME("sn", "Matches sender's username"),
    SENDER_IDENTIFIER("sid", "Matches by UUID for players, or by name for non-players"),
    SENDER_HAS_PERMISSION("sp", "Matches if the sender has the specified permission", false),

    CANDIDATE_IS_PLAYER("cip", "Matches if the candidate entity is a player", false),
    CANDIDATE_HOST("ch", "Matches the host of a candidate entity (console is always ::1)"),
    CANDIDATE_NAME("cn", "Matches candidate entity username"),
    CANDIDATE_IDENTIFIER("cid", "Matches by UUID for players, or by name for non-players"),
    CANDIDATE_HAS_PERMISSION("cp", "Matches the host of a candidate entity ", false);

    /**
     * This is an instance method, so it must be called on some constant. It compares against both
     * name and short form ignoring case, and returns the first match in declaration order, or
     * null.
     */
    fun get(name: String)
            = values().filter { it.name.equals(name, true) || it.short.equals(name, true) }
            .firstOrNull()

    /**
     * Builds a comma-separated list such as "NOTHING/not, IS_SIGN/eis, ..." for display.
     */
    fun joined()
            = values().joinToString { "${it.name}/${it.short}" }
}
