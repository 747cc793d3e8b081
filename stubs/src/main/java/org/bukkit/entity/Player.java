// Stand-in of the Minecraft server API, not the real one.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
    int getStatistic(Statistic statistic);

    void kickPlayer(String message);
}
