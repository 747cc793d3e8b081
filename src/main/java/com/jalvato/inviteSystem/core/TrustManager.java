/*
 * Changes players' trust scores, clamped between 0 and the configured maximum, and takes players
 * off the whitelist and kicks them when their score falls to the kick threshold or below. A ban
 * costs trust to whoever invited the banned player. Either the direct inviter is penalized once
 * or, with the penalty chain on, each inviter up the invitedBy links is penalized with a shrinking
 * amount. Profiles come from the DatabaseManager cache, and every setting is read from the config
 * on each call.
 */
package com.jalvato.inviteSystem.core;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.models.PlayerProfile;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class TrustManager {

    private final DatabaseManager db;
    private final InviteSystem plugin;

    public TrustManager(InviteSystem plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
    }

    public void changeScore(UUID uuid, double delta) {
        PlayerProfile profile = db.getProfile(uuid);

        // Example with max-score 100: a score of 10 with delta -15 becomes 0, and 90 with delta
        // +30 becomes 100.
        double maxScore = plugin.getConfig().getDouble("settings.trust.max-score");

        // Ограничиваем диапазон
        profile.trustScore = Math.min(maxScore, Math.max(0, profile.trustScore + delta));

        db.saveProfile(profile);
        // The check also runs after raises, so a score still at or under the threshold acts again.
        checkKickThreshold(uuid, profile.trustScore);
    }

    private void checkKickThreshold(UUID uuid, double currentScore) {
        FileConfiguration config = plugin.getConfig();
        double threshold = config.getDouble("settings.trust.kick-threshold");

        if (currentScore <= threshold) {
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            // The permission is checked only for online players, so an offline admin is still
            // taken off the whitelist.
            if (offlinePlayer.isOnline() && offlinePlayer.getPlayer().hasPermission("invitesystem.admin")) {
                return;
            }

            offlinePlayer.setWhitelisted(false);

            if (offlinePlayer.isOnline()) {
                Player player = offlinePlayer.getPlayer();
                String reason = config.getString("messages.trust.kick-reason");
                player.kickPlayer(ChatColor.translateAlternateColorCodes('&', reason));
            }

            String logMessage = config.getString("messages.trust.kick-log")
                    .replace("%player%", offlinePlayer.getName())
                    .replace("%score%", String.valueOf(currentScore));
            Bukkit.getLogger().info(logMessage);
        }
    }

    public void processBanPenalty(UUID bannedUser) {
        FileConfiguration config = plugin.getConfig();

        // Проверяем, включена ли система цепного штрафа в конфиге
        if (!config.getBoolean("settings.trust.penalty-chain.enabled")) {
            // Если выключена, применяем стандартный единичный штраф
            PlayerProfile profile = db.getProfile(bannedUser);
            if (profile != null && profile.invitedBy != null) {
                double penalty = config.getDouble("settings.trust.ban-penalty");
                changeScore(profile.invitedBy, -penalty);
            }
            return;
        }

        // --- ЛОГИКА ЦЕПНОГО ШТРАФА ---
        double initialPenalty = config.getDouble("settings.trust.ban-penalty");
        double decayFactor = config.getDouble("settings.trust.penalty-chain.decay-factor");
        int maxDepth = config.getInt("settings.trust.penalty-chain.max-depth");

        UUID currentUUID = bannedUser;
        double currentPenalty = initialPenalty;

        // Example with penalty 10, decay 0.5 and max-depth 3: if A is banned, A's inviter loses
        // 10, that inviter's inviter loses 5, and the next one loses 2.5. The loop stops early at
        // a player with no inviter, and a max-depth of 0 penalizes nobody. Each step goes through
        // changeScore, so any inviter in the chain may be kicked.
        for (int i = 0; i < maxDepth; i++) {
            // Получаем профиль текущего игрока
            PlayerProfile profile = db.getProfile(currentUUID);

            // Если у игрока нет inviter, цепочка прерывается
            if (profile == null || profile.invitedBy == null) {
                break;
            }

            // Получаем пригласившего
            UUID inviterUUID = profile.invitedBy;

            // Применяем к нему штраф
            changeScore(inviterUUID, -currentPenalty);
            plugin.getLogger().info("Применен штраф " + currentPenalty + " к " + Bukkit.getOfflinePlayer(inviterUUID).getName());


            // Уменьшаем штраф для следующего в цепи
            currentPenalty *= decayFactor;
            // Переходим к следующему по цепочке
            currentUUID = inviterUUID;
        }
    }
}
