/*
 * Defines a command sender that can receive chat messages and event notifications. Its default
 * notify turns an event into one color-coded chat line.
 */
package moe.weltetia.commandspy.platform.common

import moe.weltetia.commandspy.i18n.TL
import moe.weltetia.commandspy.platform.common.event.CommonEvent
import moe.weltetia.commandspy.platform.common.event.CommonNotifiable
import java.util.UUID

interface CommonCommandEntity: CommonNotifiable {
    override val identifier: String
    override val name: String
    override val address: String

    /**
     * Get entity unique identifier.
     */
    val uuid: UUID
    val displayName: String
    override fun hasPermission(permission: String): Boolean

    /**
     * Send ChatMessages to the entity.
     */
    fun sendMessage(message: String)
    fun sendMessage(message: TL)
    fun sendMessage(message: TL, vararg format: Any)

    override val isPlayer: Boolean

    override fun notify(event: CommonEvent) {
        // Event code 0 shows in aqua, code 1 in yellow, and any other code in gray. For code 1, a
        // receiver that is not a player also sees the sender's coordinates and world name.
        sendMessage("§7${event.sender.name}" + (if(!isPlayer && event.event == 1) " [${event.x} ,${event.y}, ${event.z}, ${event.worldName}]" else "") + ": ${
            when(event.event) {
                0 -> "§b"
                1 -> "§e"
                else -> "§7"
            }
        }" + event.message)
    }
}
