/*
 * Routes Bukkit events into MainBukkit's Main. Joins and quits maintain the watchers and the
 * player-entity cache, while sign edits and player or console commands become EventBukkit and go
 * to groups.notify.
 */
package moe.weltetia.commandspy.platform.bukkit

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.SignChangeEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.server.ServerCommandEvent

class EventListener(val mainBukkit: MainBukkit) : Listener {

    @EventHandler(priority=EventPriority.LOW)
    fun onPlayerJoinEvent(event: PlayerJoinEvent) {
        // The update notice is checked before the player is added as a watcher, and both calls
        // receive the same cached entity from getPlayer.
        mainBukkit.main.updates.testNotifySender(mainBukkit.getPlayer(event.player))
        mainBukkit.main.groups.addWatcher(mainBukkit.getPlayer(event.player))
    }

    @EventHandler
    fun onPlayerQuitEvent(event: PlayerQuitEvent) {
        mainBukkit.main.groups.removeWatcher(mainBukkit.getPlayer(event.player))
        // Runs after removeWatcher, because at that point getPlayer still returns the registered
        // entity rather than building a new one.
        mainBukkit.playerMap.remove(event.player)
    }

    /**
     * MONITOR runs after all other priorities, so notification sees the event's final state.
     */
    @EventHandler(priority=EventPriority.MONITOR)
    fun onSignChangeEvent(event: SignChangeEvent) {
        mainBukkit.main.groups.notify(EventBukkit(event, mainBukkit.getPlayer(event.player)), mainBukkit.platform)
    }

    @EventHandler(priority=EventPriority.MONITOR)
    fun onServerCommandEvent(event: ServerCommandEvent) {
        // Console commands have no Player, so the platform's console entity is the sender.
        mainBukkit.main.groups.notify(EventBukkit(event, mainBukkit.platform.consoleEntity), mainBukkit.platform)
    }

    @EventHandler(priority=EventPriority.MONITOR)
    fun onPlayerCommandPreprocessEvent(event: PlayerCommandPreprocessEvent) {
        mainBukkit.main.groups.notify(EventBukkit(event, mainBukkit.getPlayer(event.player)), mainBukkit.platform)
    }
}
