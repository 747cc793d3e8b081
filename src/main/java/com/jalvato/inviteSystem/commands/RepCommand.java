/*
 * Lets a player raise or lower another player's trust score with "+" or "-". The checks run in
 * this order: the sender is a player, there are enough arguments, the target is known to the
 * server, the target is not the sender, the sender's cooldown has passed, and there is no direct
 * inviter link between the two. Only then is the configured amount applied through the shared
 * TrustManager and the cooldown restarted.
 */
package com.jalvato.inviteSystem.commands;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.DatabaseManager;
import com.jalvato.inviteSystem.core.TrustManager;
import com.jalvato.inviteSystem.models.PlayerProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class RepCommand implements CommandExecutor {
    private final DatabaseManager db;
    private final TrustManager trustManager;
    private final InviteSystem plugin;
    /**
     * Maps each sender's UUID to the time, in milliseconds, of their last accepted vote. It lives
     * only in this executor's memory, so it starts empty whenever a new RepCommand is built.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public RepCommand(InviteSystem plugin, DatabaseManager db, TrustManager trustManager) {
        this.plugin = plugin;
        this.db = db;
        this.trustManager = trustManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.reputation.player-only")));
            return true;
        }

        Player player = (Player) sender;
        FileConfiguration config = plugin.getConfig();
        String prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", ""));

        if (args.length < 2) {
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.usage")));
            return true;
        }

        String action = args[0];
        String targetName = args[1];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // A target counts as found if they have joined before or are online now, so names never
        // seen on the server are refused.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.player-not-found")));
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.self-reputation")));
            return true;
        }

        // With cooldown-seconds set to 300 and a vote at time t, a retry at t+120000 ms leaves
        // 180000 ms, shown as 3 minutes. toMinutes truncates, so less than a minute left is shown
        // as 0.
        long cooldownTime = TimeUnit.SECONDS.toMillis(config.getLong("settings.reputation.cooldown-seconds"));
        if (cooldowns.containsKey(player.getUniqueId())) {
            long timeLeft = (cooldowns.get(player.getUniqueId()) + cooldownTime) - System.currentTimeMillis();
            if (timeLeft > 0) {
                String message = config.getString("messages.reputation.cooldown")
                        .replace("%time%", String.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeLeft)));
                player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', message));
                return true;
            }
        }

        PlayerProfile playerProfile = db.getProfile(player.getUniqueId());
        PlayerProfile targetProfile = db.getProfile(target.getUniqueId());
        // Only a direct pair is refused, where one player invited the other, so two players who
        // share an inviter can still vote on each other.
        if (isRelated(playerProfile, targetProfile)) {
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.related-player")));
            return true;
        }

        // Both actions pass their configured amount straight to changeScore with no sign flip, so
        // the direction of change-negative comes from its value in config.
        double change;
        if (action.equals("+")) {
            change = config.getDouble("settings.reputation.change-positive");
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.success-positive").replace("%player%", targetName)));
        } else if (action.equals("-")) {
            change = config.getDouble("settings.reputation.change-negative");
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.success-negative").replace("%player%", targetName)));
        } else {
            // An unknown action returns before the cooldown is set, so a mistyped action costs the
            // sender no wait.
            player.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.reputation.invalid-action")));
            return true;
        }

        // The cooldown is recorded only here, after a vote goes through, so none of the refusals
        // above start it.
        trustManager.changeScore(target.getUniqueId(), change);
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        return true;
    }

    /**
     * Compares each profile's invitedBy with the other profile's uuid in both directions; a null
     * invitedBy on either side just skips that direction.
     */
    private boolean isRelated(PlayerProfile p1, PlayerProfile p2) {
        if (p1.invitedBy != null && p1.invitedBy.equals(p2.uuid)) return true;
        if (p2.invitedBy != null && p2.invitedBy.equals(p1.uuid)) return true;
        return false;
    }
}
