/*
 * Wraps a Bukkit CommandSender as a CommonCommandEntity, forwarding messages to it and reading its
 * identity, permissions and address. Properties that only players have either fall back to
 * console-friendly values or need a Player sender.
 */
package moe.weltetia.commandspy.platform.bukkit

import java.util.UUID

import moe.weltetia.commandspy.i18n.TL
import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.event.CommonEvent

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

class CommandEntityBukkit(val sender: CommandSender) : CommonCommandEntity {

    override fun sendMessage(message: String) = sender.sendMessage(message)

    override fun sendMessage(message: TL) = sender.sendMessage(message.toString())

    /**
     * Passes this entity as the first format argument, then spreads the caller's values after it.
     */
    override fun sendMessage(message: TL, vararg format: Any) =
            sender.sendMessage(message.format(this, *format))

    /**
     * Valid only for Player senders; with any other sender the cast throws.
     */
    override val uuid: UUID
        get() = (sender as Player).uniqueId

    override val identifier: String
        get() = if (sender is Player) uuid.toString() else name

    // Non-players always have permission
    override fun hasPermission(permission: String) =
            !(sender is Player) or sender.hasPermission(permission)

    override val isPlayer: Boolean get() = sender is Player

    override val name: String
        get() = sender.name

    override val displayName: String
        get() = (sender as Player).displayName

    /**
     * Non-players report the IPv6 loopback address.
     */
    override val address: String
        get() =  if (sender is Player) sender.address.address.hostAddress else "::1"

    override fun notify(event: CommonEvent) = super.notify(event)
}
