/*
 * Contract shared by the MySQL and YAML backends: load with a default score, save, flush and
 * close.
 */
package com.jalvato.inviteSystem.core.storage;

import com.jalvato.inviteSystem.models.PlayerProfile;

import java.util.UUID;

public interface IDataStorage {
    PlayerProfile loadProfile(UUID uuid, double baseScore);
    void saveProfile(PlayerProfile profile);
    void createRelation(UUID inviter, String targetName);
    void flush();
    void close();
}
