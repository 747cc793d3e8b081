// Stand-in of the Minecraft server API, not the real one.
package org.bukkit;

public enum Statistic {
    /** Ticks played, 20 a second. */
    PLAY_ONE_MINUTE
}
