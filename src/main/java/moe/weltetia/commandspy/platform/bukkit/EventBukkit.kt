/*
 * Turns Bukkit console commands, player commands and sign edits into CommonEvent snapshots, with
 * each constructor setting every field once from its source event. Command events split the text
 * into a command and its arguments and leave the sign lines null. Sign events keep the four lines
 * and leave the command and arguments null.
 */
package moe.weltetia.commandspy.platform.bukkit

import moe.weltetia.commandspy.platform.common.CommonCommandEntity
import moe.weltetia.commandspy.platform.common.event.CommonEvent

import org.bukkit.event.block.SignChangeEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.server.ServerCommandEvent

class EventBukkit : CommonEvent {
    override val message: String
    override val command: String?
    override val commandArgs: String?
    override val line0: String?
    override val line1: String?
    override val line2: String?
    override val line3: String?
    override val sender: CommonCommandEntity
    /**
     * Block coordinates of the player or the sign; zero for console commands.
     */
    override val x: Int
    override val y: Int
    override val z: Int
    override val event: Int
    /**
     * Null for console commands, which have no location.
     */
    override val worldName: String?

    constructor(event: ServerCommandEvent, sender: CommonCommandEntity) {
        this.sender = sender
        // 0: command event
        this.event = 0
        this.message = event.command
        // Splits at the first space only: "say hello world" gives command "say" and arguments
        // "hello world". Without a space the arguments are empty.
        this.command = if (event.command.contains(' ')) event.command.split(' ', limit = 2)[0] else event.command
        this.commandArgs = if (event.command.contains(' ')) event.command.split(' ', limit = 2)[1] else ""
        this.x = 0
        this.y = 0
        this.z = 0
        this.line0 = null
        this.line1 = null
        this.line2 = null
        this.line3 = null
        this.worldName = null
    }

    constructor(event: PlayerCommandPreprocessEvent, sender: CommonCommandEntity) {
        this.sender = sender
        // 0: command event
        this.event = 0
        // Drops the leading slash of the player's message, so "/tp a b" is stored as "tp a b",
        // with command "tp" and arguments "a b".
        this.message = event.message.substring(1)
        this.command = if (event.message.contains(' ')) event.message.split(' ', limit = 2)[0].substring(1)
            else event.message.substring(1)
        this.commandArgs = if (event.message.contains(' ')) event.message.split(' ', limit = 2)[1] else ""
        this.x = event.player.location.blockX
        this.y = event.player.location.blockY
        this.z = event.player.location.blockZ
        this.worldName = event.player.location.world.name
        this.line0 = null
        this.line1 = null
        this.line2 = null
        this.line3 = null
    }

    constructor(event: SignChangeEvent, sender: CommonCommandEntity) {
        this.sender = sender
        // 1: sign event
        this.event = 1
        // Joins the four lines with the default ", " separator.
        this.message = event.lines.joinToString()
        this.line0 = event.lines[0]
        this.line1 = event.lines[1]
        this.line2 = event.lines[2]
        this.line3 = event.lines[3]
        this.x = event.block.location.blockX
        this.y = event.block.location.blockY
        this.z = event.block.location.blockZ
        this.worldName = event.block.location.world.name
        this.command = null
        this.commandArgs = null
    }
}
