/*
 * Handles the admin command for holders of invitesystem.admin, with two subcommands, setscore and
 * setinviter. It resolves the target by name and loads their profile from the shared
 * DatabaseManager. It then either routes a score change through the TrustManager or rewrites the
 * inviter link and saves profiles directly. All replies come from config message keys.
 */
package com.jalvato.inviteSystem.commands;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.DatabaseManager;
import com.jalvato.inviteSystem.core.TrustManager;
import com.jalvato.inviteSystem.models.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class AdminCommand implements CommandExecutor {
    private final DatabaseManager db;
    private final TrustManager trustManager;
    private final InviteSystem plugin;

    public AdminCommand(InviteSystem plugin, DatabaseManager db, TrustManager trustManager) {
        this.plugin = plugin;
        this.db = db;
        this.trustManager = trustManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration config = plugin.getConfig();
        String prefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", ""));
        // The permission check comes before argument parsing, so senders without the permission
        // only ever see the no-permission message and never the usage list.
        if (!sender.hasPermission("invitesystem.admin")) {
            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.no-permission")));
            return true;
        }

        // Both subcommands need three arguments, so anything shorter prints the header and both
        // usage lines without the prefix, then stops.
        if (args.length < 3) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.admin.header")));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.admin.setscore-usage")));
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString("messages.admin.setinviter-usage")));
            return true;
        }

        // The subcommand is lower-cased, so SetScore and SETSCORE also match; player names are
        // passed on exactly as typed.
        String subCommand = args[0].toLowerCase();
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        // The profile is loaded before the switch, so even an unknown subcommand looks up the
        // target first.
        PlayerProfile profile = db.getProfile(target.getUniqueId());

        switch (subCommand) {
            case "setscore":
                try {
                    // TrustManager takes a change rather than a target value, so the difference
                    // from the stored score is passed: a stored 40 and a requested 25 give a
                    // change of -15.
                    double newScore = Double.parseDouble(args[2]);
                    trustManager.changeScore(target.getUniqueId(), newScore - profile.trustScore);
                    sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&',
                            config.getString("messages.admin.setscore-success")
                                    .replace("%player%", target.getName())
                                    .replace("%score%", String.valueOf(newScore))));
                } catch (NumberFormatException e) {
                    // Only a non-numeric score argument lands here, and it does so before
                    // changeScore runs, so nothing has been altered.
                    sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.admin.invalid-number")));
                }
                break;
            case "setinviter":
                OfflinePlayer newInviter = Bukkit.getOfflinePlayer(args[2]);
                // setinviter overwrites invitedBy and saves directly, without going through the
                // trust manager. The new inviter's own profile is only saved as it is, first, so
                // that with MySQL the invited_by has a row to refer to.
                profile.invitedBy = newInviter.getUniqueId();
                db.saveProfile(db.getProfile(newInviter.getUniqueId()));
                db.saveProfile(profile);
                sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&',
                        config.getString("messages.admin.setinviter-success")
                                .replace("%player%", target.getName())
                                .replace("%inviter%", newInviter.getName())));
                break;
            default:
                sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.admin.unknown-subcommand")));
                break;
        }

        return true;
    }
}
