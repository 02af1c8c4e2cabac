/*
 * Platform-neutral snapshot of one event, giving its text, command parts, sign lines, sender and
 * location.
 */
package moe.weltetia.commandspy.platform.common.event

import moe.weltetia.commandspy.platform.common.CommonCommandEntity

abstract class CommonEvent {
    /**
     * Kind id; rules read 0 as command, 1 as sign and 2 as chat.
     */
    abstract val event: Int
    abstract val message: String

    abstract val command: String?
    abstract val commandArgs: String?

    abstract val line0: String?
    abstract val line1: String?
    abstract val line2: String?
    abstract val line3: String?

    abstract val sender: CommonCommandEntity

    abstract val x: Int
    abstract val y: Int
    abstract val z: Int
    abstract val worldName: String?
}
