/*
 * Abstracts the server platform: its version, authentication mode, console sender and command
 * lookup.
 */
package moe.weltetia.commandspy.platform.common

interface CommonPlatform {
    val version: String
    val onlineAuth: Boolean
    val consoleEntity: CommonCommandEntity
    fun hasCommand(commandName: String?): Boolean
}
