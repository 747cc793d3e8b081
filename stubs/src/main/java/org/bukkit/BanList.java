// Stand-in of the Minecraft server API, not the real one.
package org.bukkit;

public interface BanList {
    enum Type { NAME }

    boolean isBanned(String target);
}
