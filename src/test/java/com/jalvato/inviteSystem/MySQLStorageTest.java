/*
 * Runs the plug-in with storage.type set to mysql against a local database, each test starting
 * from empty tables. restart runs lines, stops the server so the plug-in writes what it holds, and
 * starts it again, so any later read must come from the tables. sql opens a new connection for
 * every statement.
 */
package com.jalvato.inviteSystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** storage.type mysql against the MariaDB that the shipped config names (see README.md). */
class MySQLStorageTest {
    @TempDir
    File folder;
    Host host;

    static void sql(String statement) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/invitesystem", "invitesystem", "invitesystem")) {
            connection.createStatement().execute(statement);
        }
    }

    @BeforeEach
    void startOnEmptyTables() throws IOException, SQLException {
        // Dropped before start so each test begins with no stored profiles; the plug-in has to
        // create the tables again when it starts.
        sql("DROP TABLE IF EXISTS player_invitees, player_profiles");
        host = new Host(folder).set("storage.type", "mysql").start();
    }

    void restart(String... lines) {
        String out = host.run(lines) + host.run("stop");
        // A SEVERE log line means a save or load failed, which would make the checks after the
        // restart meaningless.
        assertFalse(out.contains("SEVERE"), out);
        host.start();
    }

    @Test
    void anInviteAndAScoreChangeAreKeptAcrossARestart() {
        // Alice goes from 50 to 55 by Dan's plus, and Bob is set straight to 30 after Alice's
        // invite.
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

    @Test
    void aFailedLoadIsNotSavedOverTheStoredProfile() throws SQLException {
        restart("join Alice 7200", "as Alice invite Bob", "iadmin setscore Alice 70");
        // With the invitees table renamed, loading Alice for itest fails. After a restart, Dan's
        // plus gives 75.0 from the stored 70, and Bob is still listed, so the half-loaded profile
        // was not written over the stored one.
        sql("RENAME TABLE player_invitees TO held_invitees");
        host.run("itest Alice");
        sql("RENAME TABLE held_invitees TO player_invitees");
        restart("join Dan", "as Dan rep + Alice");
        String out = host.run("itest Alice");
        assertTrue(out.contains("Trust: 75.0") && out.contains("Invited (1): Bob"), out);
    }
}
