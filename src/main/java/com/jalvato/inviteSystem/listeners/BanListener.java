/*
 * Watches player kicks and, when the kicked player's name is on the name ban list, logs it and
 * asks the trust manager to apply the ban penalty for that player's UUID, which falls on whoever
 * invited them.
 */
package com.jalvato.inviteSystem.listeners;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.TrustManager;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;

public class BanListener implements Listener {
    private final TrustManager trustManager;
    private final InviteSystem plugin;

    public BanListener(InviteSystem plugin, TrustManager trustManager) {
        this.plugin = plugin;
        this.trustManager = trustManager;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerKick(PlayerKickEvent event) {
        // The ban check is scheduled as a task on the main thread for a later tick instead of
        // running inside the event, so the ban list is read only after this kick has finished
        // being handled.
        plugin.getServer().getScheduler().runTask(this.plugin, () -> {
            if (Bukkit.getBanList(BanList.Type.NAME).isBanned(event.getPlayer().getName())) {
                plugin.getLogger().info("Игрок " + event.getPlayer().getName() + " был забанен, применяем штраф к пригласившему.");
                trustManager.processBanPenalty(event.getPlayer().getUniqueId());
            }
        });
    }
}
