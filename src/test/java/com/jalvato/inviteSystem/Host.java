package com.jalvato.inviteSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The stand-in server in a test's folder, loading the built plug-in jar from its plugins folder
 * as the server does.
 */
class Host {
    private final File folder;
    private final File config;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    Host(File folder) throws IOException {
        this.folder = folder;
        this.config = new File(folder, "plugins/InviteSystem/config.yml");
        config.getParentFile().mkdirs();
        Files.copy(Path.of("target/InviteSystem.jar"), new File(folder, "plugins/InviteSystem.jar").toPath());
    }

    /** Changes the plug-in's config.yml before a start; it starts from the shipped one. */
    Host set(String path, Object value) throws IOException {
        if (!config.exists()) Files.copy(Path.of("target/classes/config.yml"), config.toPath());
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        yaml.set(path, value);
        yaml.save(config);
        return this;
    }

    Host start() {
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        return this;
    }

    /** Runs console lines with a tick after each, and returns what was printed. */
    String runWithColours(String... lines) {
        output.reset();
        for (String line : lines) {
            server.dispatch(line);
            server.tick();
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The same, without colour codes. */
    String run(String... lines) {
        return runWithColours(lines).replaceAll("\u00A7.", "");
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    String file(String name) throws IOException {
        return Files.readString(new File(folder, name).toPath());
    }
}
