/*
 * Platform-neutral recipient of events, exposing the identity and permission checks that rules
 * test before notify.
 */
package moe.weltetia.commandspy.platform.common.event

interface CommonNotifiable {
    val identifier: String
    val name: String
    val address: String

    fun hasPermission(permission: String): Boolean

    val isPlayer: Boolean

    fun notify(event: CommonEvent)
}
