/*
 * Shows a diagnostic card about one player to holders of invitesystem.test. The card lists the
 * name, the UUID, the trust score colored by configured thresholds, the inviter and the invitees.
 * Every line's text comes from the messages.test section of config, with placeholders replaced
 * before color codes are translated.
 */
package com.jalvato.inviteSystem.commands;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.DatabaseManager;
import com.jalvato.inviteSystem.models.PlayerProfile;

import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class TestCommand implements CommandExecutor {
    private final DatabaseManager db;
    private final InviteSystem plugin;

    public TestCommand(InviteSystem plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration config = plugin.getConfig();
        String prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", ""));
        // Permission is checked first, so only senders allowed to run the command are told about a
        // missing argument.
        if (!sender.hasPermission("invitesystem.test")) {
            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.no-permission")));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.usage")));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        PlayerProfile profile = db.getProfile(target.getUniqueId());
        // A null profile gets its own message here, before any of its fields are read.
        if (profile == null) {
            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.profile-not-found")));
            return true;
        }

        // The card lines are sent without the prefix, unlike the error replies above.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.header")));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.player").replace("%player%", target.getName())));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.uuid").replace("%uuid%", target.getUniqueId().toString())));

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.trust-score").replace("%score%", formatScore(profile.trustScore, config))));

        if (profile.invitedBy != null) {
            String inviterName = Bukkit.getOfflinePlayer(profile.invitedBy).getName();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.inviter").replace("%inviter%", inviterName)));
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.no-inviter")));
        }

        // A null invitee list and an empty one both show the no-invitees line.
        if (profile.invitees != null && !profile.invitees.isEmpty()) {
            // Each invitee UUID is turned into a name, and the names are joined with commas in the
            // collection's iteration order.
            String inviteesList = profile.invitees.stream()
                    .map(uuid -> Bukkit.getOfflinePlayer(uuid).getName())
                    .collect(Collectors.joining(", "));
            // The count fills the header's %count%, and the name list is appended after color
            // translation, so names are never scanned for & codes.
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.invitees-header").replace("%count%", String.valueOf(profile.invitees.size()))) + inviteesList);
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.no-invitees")));
        }

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.test.footer")));

        return true;
    }

    /**
     * Picks the high format when the score reaches the high threshold, otherwise medium when it
     * reaches the medium threshold, otherwise low. With high set to 8 and medium set to 5, a score
     * of 7.5 uses the medium format and prints as 7.5. Both thresholds are inclusive, so exactly
     * 5.0 is medium.
     */
    private String formatScore(double score, FileConfiguration config) {
        String format;
        if (score >= config.getDouble("settings.trust.score-thresholds.high")) {
            format = config.getString("messages.test.score-formats.high");
        } else if (score >= config.getDouble("settings.trust.score-thresholds.medium")) {
            format = config.getString("messages.test.score-formats.medium");
        } else {
            format = config.getString("messages.test.score-formats.low");
        }
        return ChatColor.translateAlternateColorCodes('&', format.replace("%score%", String.valueOf(score)));
    }
}
