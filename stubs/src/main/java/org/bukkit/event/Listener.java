// Stand-in of the Minecraft server API, not the real one.
package org.bukkit.event;

public interface Listener {
}
