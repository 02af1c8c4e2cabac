package moe.weltetia.commandspy.util

/**
 * Marks a function of a [CommandManager] as a subcommand handler. The sender needs one of the
 * permissions (none listed: everyone), and the argument count must lie within the bounds.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class CommandHandler(
    val permissions: Array<String> = [],
    val aliases: Array<String> = [],
    val usage: String = "",
    val description: String = "",
    val minimumArgsLength: Int = 0,
    val maximumArgsLength: Int = Int.MAX_VALUE,
    val visible: Boolean = true
)
