/*
 * Keeps all profiles in an in-memory YAML tree read once from players.yml in the plugin's data
 * folder, under players.<uuid> with trustScore, invitedBy and invitees keys. Saving only edits the
 * tree and marks it dirty, and only flush or close rewrites the whole file.
 */
package com.jalvato.inviteSystem.core.storage;

import com.jalvato.inviteSystem.InviteSystem;
import com.jalvato.inviteSystem.models.PlayerProfile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class YamlStorage implements IDataStorage {

    private final File file;
    private final FileConfiguration config;
    private boolean dirty = false;

    public YamlStorage(InviteSystem plugin) {
        this.file = new File(plugin.getDataFolder(), "players.yml");
        // An empty file is created so that the first load yields an empty tree; a failure is only
        // logged.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create players.yml!");
                e.printStackTrace();
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public PlayerProfile loadProfile(UUID uuid, double baseScore) {
        String path = "players." + uuid.toString();
        if (config.contains(path)) {
            // An entry without trustScore reads as 0, not as the base score.
            double score = config.getDouble(path + ".trustScore");
            PlayerProfile profile = new PlayerProfile(uuid, score);
            if (config.contains(path + ".invitedBy")) {
                profile.invitedBy = UUID.fromString(config.getString(path + ".invitedBy"));
            }
            List<String> inviteeIds = config.getStringList(path + ".invitees");
            // A malformed UUID string in the file makes this throw IllegalArgumentException.
            profile.invitees = inviteeIds.stream().map(UUID::fromString).collect(Collectors.toList());
            return profile;
        }
        return new PlayerProfile(uuid, baseScore);
    }

    @Override
    public void saveProfile(PlayerProfile profile) {
        String path = "players." + profile.uuid.toString();
        config.set(path + ".trustScore", profile.trustScore);
        // With no inviter the key is left as it is, so an inviter already in the tree stays.
        if (profile.invitedBy != null) {
            config.set(path + ".invitedBy", profile.invitedBy.toString());
        }
        List<String> inviteeIds = profile.invitees.stream().map(UUID::toString).collect(Collectors.toList());
        config.set(path + ".invitees", inviteeIds);
        dirty = true;
    }

    @Override
    public void createRelation(UUID inviter, String targetName) {
    }

    @Override
    public void flush() {
        if (dirty) {
            try {
                config.save(file);
                // dirty is cleared only after a successful save, so a failed write is tried again
                // on the next flush.
                dirty = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        flush();
    }
}
