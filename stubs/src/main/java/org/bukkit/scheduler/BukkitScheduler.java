// Stand-in of the Minecraft server API, not the real one. Tasks run on the main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    /** Runs the task on the next tick. */
    void runTask(Plugin plugin, Runnable task);

    /** Runs the task after delay ticks, then every period ticks. */
    void runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
