/*
 * Lets a player invite someone by name. It first checks the inviter's playtime and invite count
 * against config, and checks that the target has no recorded inviter and is not whitelisted. It
 * then records the relation in the shared DatabaseManager and whitelists the target. Console
 * senders are ignored without a reply.
 */
package com.jalvato.inviteSystem.commands;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.DatabaseManager;
import com.jalvato.inviteSystem.models.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class InviteCommand implements CommandExecutor {
    private final DatabaseManager db;
    private final InviteSystem plugin;

    public InviteCommand(InviteSystem plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) return true;

        Player inviter = (Player) sender;
        FileConfiguration config = plugin.getConfig();
        String prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", ""));

        if (args.length < 1) {
            inviter.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.invite.usage")));
            return true;
        }

        // PLAY_ONE_MINUTE is counted in ticks, so dividing by 20 gives seconds: 72000 ticks become
        // 3600 seconds, which are compared against settings.invite.min-playtime-seconds.
        int playtimeSeconds = inviter.getStatistic(Statistic.PLAY_ONE_MINUTE) / 20;
        if (playtimeSeconds < config.getInt("settings.invite.min-playtime-seconds")) {
            inviter.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.invite.not-enough-playtime")));
            return true;
        }

        int maxInvites = config.getInt("settings.invite.max-invites");
        // With max-invites 3, a player who already has 3 invitees is refused, and a limit of 0
        // refuses every invite.
        if (db.getInvitedCount(inviter.getUniqueId()) >= maxInvites) {
            inviter.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&',
                    config.getString("messages.invite.invite-limit-reached")
                            .replace("%limit%", String.valueOf(maxInvites))));
            return true;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        PlayerProfile targetProfile = db.getProfile(target.getUniqueId());

        // A null profile counts as not invited, while being whitelisted alone is enough to refuse,
        // even with no recorded inviter.
        if ((targetProfile != null && targetProfile.invitedBy != null) || target.isWhitelisted()) {
            inviter.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.invite.already-invited")));
            return true;
        }

        // The relation is stored under the name as typed, and this happens before the whitelist
        // flag is set.
        db.createRelation(inviter.getUniqueId(), targetName);
        target.setWhitelisted(true);
        inviter.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.invite.success").replace("%player%", targetName)));
        Bukkit.getLogger().info("[InviteSystem] " + inviter.getName() + " пригласил " + targetName);

        return true;
    }
}
