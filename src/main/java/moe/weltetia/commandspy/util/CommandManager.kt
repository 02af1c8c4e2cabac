package moe.weltetia.commandspy.util

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import moe.weltetia.commandspy.i18n.TL
import moe.weltetia.commandspy.platform.common.CommonCommandEntity

/**
 * Dispatches subcommands to the [CommandHandler] functions of the subclass.
 */
open class CommandManager {

    private fun handlers() = javaClass.methods.filter { it.isAnnotationPresent(CommandHandler::class.java) }

    private fun Method.handler() = getAnnotation(CommandHandler::class.java)

    /**
     * args[0] names the handler, by function name or alias, ignoring case; the handler gets the
     * remaining arguments. No argument runs _null. What the handler throws is thrown on.
     */
    fun onCommand(sender: CommonCommandEntity, args: Array<out String>): Boolean {
        val name = args.firstOrNull() ?: "_null"
        val rest = args.drop(1).toTypedArray()
        val method = handlers().firstOrNull { m -> m.name.equals(name, true) || m.handler().aliases.any { it.equals(name, true) } }
            ?: return true.also { sender.sendMessage(TL.COMMAND_UNKNOWN, name) }
        val handler = method.handler()
        when {
            handler.permissions.isNotEmpty() && handler.permissions.none { sender.hasPermission(it) } ->
                sender.sendMessage(TL.COMMAND_NO_PERMISSION)
            rest.size !in handler.minimumArgsLength..handler.maximumArgsLength ->
                sender.sendMessage(TL.COMMAND_USAGE, method.name, handler.usage)
            else -> try {
                method.invoke(this, sender, rest)
            } catch (e: InvocationTargetException) {
                throw e.cause ?: e
            }
        }
        return true
    }

    /**
     * Runs the command without args[0], which the caller has already read.
     */
    fun strippedCommand(sender: CommonCommandEntity, args: Array<out String>) =
        onCommand(sender, args.drop(1).toTypedArray())

    @CommandHandler(description = "Lists the subcommands")
    fun help(sender: CommonCommandEntity, args: Array<String>) {
        handlers().filter { it.handler().visible }.sortedBy { it.name }.forEach { m ->
            val names = (listOf(m.name) + m.handler().aliases).joinToString("/")
            sender.sendMessage("§6$names §7${m.handler().usage} §f${m.handler().description}")
        }
    }

    @CommandHandler(visible = false)
    open fun _null(sender: CommonCommandEntity, args: Array<String>) {
        help(sender, args)
    }
}
