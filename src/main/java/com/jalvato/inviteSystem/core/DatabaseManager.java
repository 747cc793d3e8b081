/*
 * Picks a storage backend once from the config, MySQL when storage.type is "mysql" in any letter
 * case and YAML otherwise, and keeps each loaded profile in a map in front of it. Callers get the
 * cached object, change it in place, then hand it to saveProfile, which writes it through to the
 * backend. Recording an invitation sets the target's inviter and adds the target to the inviter's
 * invitee list.
 */
package com.jalvato.inviteSystem.core;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.core.storage.IDataStorage;
import com.jalvato.inviteSystem.core.storage.MySQLStorage;
import com.jalvato.inviteSystem.core.storage.YamlStorage;
import com.jalvato.inviteSystem.models.PlayerProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;

public class DatabaseManager {
    private final IDataStorage storage;
    /**
     * Nothing in this class removes entries, so a profile stays cached once loaded.
     */
    private final Map<UUID, PlayerProfile> cache = new HashMap<>();
    private final InviteSystem plugin;

    public DatabaseManager(InviteSystem plugin) {
        this.plugin = plugin;
        FileConfiguration config = plugin.getConfig();
        String storageType = config.getString("storage.type");

        // A missing storage.type gives null, which does not match here, so YAML is used.
        if ("mysql".equalsIgnoreCase(storageType)) {
            this.storage = new MySQLStorage(
                    config.getString("mysql.host"),
                    config.getInt("mysql.port"),
                    config.getString("mysql.database"),
                    config.getString("mysql.user"),
                    config.getString("mysql.password")
            );
        } else {
            this.storage = new YamlStorage(plugin);
        }
    }

    public PlayerProfile getProfile(UUID uuid) {
        // Storage is read only on a cache miss, and the base score is passed for a player with no
        // stored record. If the load throws, nothing is cached and the exception reaches the
        // caller.
        return cache.computeIfAbsent(uuid, u -> storage.loadProfile(u, plugin.getConfig().getDouble("settings.trust.base-score")));
    }

    public void saveProfile(PlayerProfile profile) {
        storage.saveProfile(profile);
        cache.put(profile.uuid, profile);
    }

    public int getInvitedCount(UUID inviterUUID) {
        PlayerProfile inviterProfile = getProfile(inviterUUID);
        return inviterProfile.invitees.size();
    }

    public void createRelation(UUID inviterUUID, String targetName) {
        // Bukkit resolves the name to an OfflinePlayer, and its UUID becomes the key of the
        // target's profile.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        UUID targetUUID = target.getUniqueId();

        PlayerProfile inviterProfile = getProfile(inviterUUID);
        PlayerProfile targetProfile = getProfile(targetUUID);

        targetProfile.invitedBy = inviterUUID;

        // With MySQL, the target's invited_by refers to the inviter's row, and the inviter's
        // invitee rows refer to the target's row. So the inviter is saved before the target, and
        // again once the target is among its invitees.
        saveProfile(inviterProfile);
        saveProfile(targetProfile);

        // The check keeps a repeated invitation of the same player from adding a second entry.
        if (!inviterProfile.invitees.contains(targetUUID)) {
            inviterProfile.invitees.add(targetUUID);
        }
        saveProfile(inviterProfile);
    }

    public void flush() {
        storage.flush();
    }

    public void close() {
        storage.close();
    }
}
