/*
 * Exposes a player's invite data to PlaceholderAPI under the invitesystem identifier. Each request
 * reads the player's stored profile from the database manager and turns the requested field into
 * text. persist keeps the expansion registered across PlaceholderAPI reloads, and the reported
 * version follows the plugin's own.
 */
package com.jalvato.inviteSystem.placeholders;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.DatabaseManager;
import com.jalvato.inviteSystem.models.PlayerProfile;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class PlaceholderProvider extends PlaceholderExpansion {
    private final InviteSystem plugin;
    private final DatabaseManager databaseManager;

    public PlaceholderProvider(InviteSystem plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    @NotNull
    public String getIdentifier() {
        return "invitesystem";
    }

    @NotNull
    public String getAuthor() {
        return "exampleauthor";
    }

    @NotNull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    public boolean persist() {
        return true; // Это заставляет плейсхолдер сохраняться при перезагрузке плагина плейсхолдера
    }

    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // A request without a player resolves to an empty string before any database lookup is
        // made.
        if (player == null) return "";

        PlayerProfile profile = this.databaseManager.getProfile(player.getUniqueId());

        return switch (params) {
            // Formats with two decimals in the default locale, so 3.456 becomes 3.46.
            case "trust_score", "reputation" -> String.format("%.2f", profile.trustScore);
            // Counts every entry in the invitees list, including any duplicates.
            case "invite_count" -> String.valueOf(profile.invitees.size());
            case "inviter_name" -> {
                if (profile.invitedBy != null) {
                    OfflinePlayer inviter = Bukkit.getOfflinePlayer(profile.invitedBy);
                    if (inviter != null) {
                        yield inviter.getName();
                    } else {
                        yield "Unknown";
                    }
                }
                // Reached only when no inviter is recorded, since both inner branches yield before
                // this line.
                yield "None";
            }
            // An unrecognised parameter returns null, which PlaceholderAPI takes to mean this
            // expansion does not handle that placeholder.
            default -> null;
        };
    }
}
