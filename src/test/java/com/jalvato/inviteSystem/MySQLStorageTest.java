package com.jalvato.inviteSystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** storage.type mysql against the MariaDB that the shipped config names (see README.md). */
class MySQLStorageTest {
    @TempDir
    File folder;
    Host host;

    @BeforeEach
    void startOnEmptyTables() throws IOException, SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/invitesystem", "invitesystem", "invitesystem");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS player_invitees, player_profiles");
        }
        host = new Host(folder).set("storage.type", "mysql").start();
    }

    String restart(String... lines) {
        String out = host.run(lines) + host.run("stop");
        assertFalse(out.contains("SEVERE"), out);
        host.start();
        return out;
    }

    @Test
    void anInviteAndAScoreChangeAreKeptAcrossARestart() {
        restart("join Alice 7200", "join Dan", "as Alice invite Bob", "as Dan rep + Alice", "iadmin setscore Bob 30");
        String out = host.run("itest Alice", "itest Bob");
        assertTrue(out.contains("Trust: 55.0") && out.contains("Invited (1): Bob"), out);
        assertTrue(out.contains("Trust: 30.0") && out.contains("Invited by: Alice"), out);
    }

    @Test
    void aSetinviterToAPlayerWithNoRowIsKeptAcrossARestart() {
        restart("join Carol", "iadmin setscore Bob 60", "iadmin setinviter Bob Carol");
        String out = host.run("itest Bob");
        assertTrue(out.contains("Trust: 60.0") && out.contains("Invited by: Carol"), out);
    }
}
