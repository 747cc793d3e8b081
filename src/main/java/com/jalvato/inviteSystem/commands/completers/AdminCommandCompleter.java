package com.jalvato.inviteSystem.commands.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /iadmin setscore|setinviter <player> <value>: the subcommand, then an online player,
 * and after setinviter an online player as the new inviter.
 */
public class AdminCommandCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> choices;
        if (args.length == 1) {
            choices = List.of("setscore", "setinviter");
        } else if (args.length == 2 || (args.length == 3 && args[0].equalsIgnoreCase("setinviter"))) {
            choices = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
        } else {
            return new ArrayList<>();
        }

        // Only the choices that start with what is typed so far, whatever its case.
        String typed = args[args.length - 1].toLowerCase();
        return choices.stream().filter(choice -> choice.toLowerCase().startsWith(typed)).collect(Collectors.toList());
    }
}
