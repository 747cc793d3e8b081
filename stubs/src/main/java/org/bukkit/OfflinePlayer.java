// Stand-in of the Minecraft server API, not the real one.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    /** Null for a player the server has never seen. */
    String getName();

    boolean isOnline();

    boolean hasPlayedBefore();

    /** The online player, or null. */
    Player getPlayer();

    boolean isWhitelisted();

    void setWhitelisted(boolean value);
}
