// Stand-in of the Minecraft server API, not the real one. Handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}
