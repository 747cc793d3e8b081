/*
 * Boots the invite plugin. It writes the default config, then builds one DatabaseManager and one
 * TrustManager and hands those same two instances to every command executor, tab completer, the
 * ban listener and the optional placeholder hook, so all of them share one state. A repeating task
 * flushes the database while the server runs, and onDisable closes it.
 */
package com.jalvato.inviteSystem;

import com.jalvato.inviteSystem.commands.AdminCommand;
import com.jalvato.inviteSystem.commands.InviteCommand;
import com.jalvato.inviteSystem.commands.RepCommand;
import com.jalvato.inviteSystem.commands.TestCommand;
import com.jalvato.inviteSystem.commands.completers.AdminCommandCompleter;
import com.jalvato.inviteSystem.commands.completers.RepCommandCompleter;
import com.jalvato.inviteSystem.core.DatabaseManager;
import com.jalvato.inviteSystem.core.TrustManager;
import com.jalvato.inviteSystem.listeners.BanListener;
import com.jalvato.inviteSystem.placeholders.PlaceholderProvider;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class InviteSystem extends JavaPlugin {
    private DatabaseManager databaseManager;
    private TrustManager trustManager;

    @Override
    public void onEnable() {
        // Runs first so that the commands, which read plugin.getConfig() on every call, find a
        // config file with defaults on the first start.
        saveDefaultConfig();

        databaseManager = new DatabaseManager(this);
        // TrustManager is built after the DatabaseManager because it takes that instance as its
        // store.
        trustManager = new TrustManager(this, databaseManager);

        getCommand("invite").setExecutor(new InviteCommand(this, databaseManager));
        getCommand("rep").setExecutor(new RepCommand(this, databaseManager, trustManager));
        getCommand("itest").setExecutor(new TestCommand(this, databaseManager));
        getCommand("iadmin").setExecutor(new AdminCommand(this, databaseManager, trustManager));

        getCommand("iadmin").setTabCompleter(new AdminCommandCompleter());
        getCommand("rep").setTabCompleter(new RepCommandCompleter());

        getServer().getPluginManager().registerEvents(new BanListener(this, trustManager), this);

        // PlaceholderAPI is optional, and the provider is registered only when that plugin is
        // present.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderProvider(this, databaseManager).register();
            getLogger().info("Successfully hooked into PlaceholderAPI.");
        }

        // Repeats every 6000 ticks after a first delay of the same length, which at the normal 20
        // ticks per second is five minutes. It runs on the main server thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                databaseManager.flush();
            }
        }.runTaskTimer(this, 20 * 60 * 5, 20 * 60 * 5);

        getLogger().info("InviteSystem has been enabled!");
    }

    @Override
    public void onDisable() {
        databaseManager.close();
        getLogger().info("InviteSystem has been disabled!");
    }
}
