/*
 * Checks each command's refusals and limits against the shipped config, each test on a fresh
 * server. assertShows only checks that each expected text appears somewhere in the output, so the
 * order of messages goes untested.
 */
package com.jalvato.inviteSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and refusals that the features rest on, with the shipped config.yml. */
class RulesTest {
    @TempDir
    File folder;
    Host host;

    @BeforeEach
    void start() throws IOException {
        host = new Host(folder).start();
    }

    static void assertShows(String out, String... expected) {
        for (String line : expected) assertTrue(out.contains(line), "no '" + line + "' in:\n" + out);
    }

    @Test
    void inviteRefusals() {
        // A command for players only, typed at the console, prints nothing at all.
        assertEquals("", host.run("invite Bob"), "the console gets no reply");
        assertShows(host.run("join Alice 3599", "as Alice invite", "as Alice invite Bob", "whitelist list"),
                "Usage: /invite <player>", "You have not played long enough", "There are 0 whitelisted players");

        // Dan invites three players, which is his limit, so Gil is refused, and Eve cannot invite
        // Bob a second time.
        host.run("join Dan 3600", "as Dan invite Bob", "join Eve 3600", "as Dan invite Carol", "as Dan invite Fay");
        assertShows(host.run("as Eve invite Bob", "as Dan invite Gil", "whitelist list"), "[Eve] [InviteSystem] That player is already invited.",
                "[Dan] [InviteSystem] You have reached your limit of 3 invites.", "There are 3 whitelisted players: ");
    }

    @Test
    void repRefusals() {
        host.run("join Alice 7200", "as Alice invite Bob", "join Bob", "join Carol", "join Dan");
        // Each line gives one refusal, in the order of the expected texts. Alice invited Bob, so
        // neither may rate the other. Carol's rating of Bob starts a wait, so her rating of Dan is
        // refused and Dan stays at 50.0.
        assertShows(host.run("rep + Bob", "as Carol rep +", "as Carol rep + Nobody", "as Carol rep + Carol",
                "as Alice rep - Bob", "as Bob rep - Alice", "as Carol rep * Bob", "as Carol rep - Bob", "as Carol rep + Dan", "itest Dan"),
                "Only players can rate others.", "[Carol] [InviteSystem] Usage: /rep <+|-> <player>", "No such player has played here.",
                "You cannot rate yourself.", "[Alice] [InviteSystem] You cannot rate the player you invited",
                "[Bob] [InviteSystem] You cannot rate the player you invited", "The action must be + or -.",
                "You lowered the trust of Bob.", "You can rate again in ", "Trust: 50.0");
    }

    @Test
    void scoresStayWithinBoundsAndTheThresholdIsInclusive() {
        host.run("join Alice 7200", "as Alice invite Bob", "as Alice invite Carol", "join Bob", "op Bob");
        // Scores are held within 0 to 100: 150 becomes 100.0 and -3 becomes 0.0.
        assertShows(host.run("iadmin setscore Bob 150", "itest Bob", "iadmin setscore Bob -3", "itest Bob"), "Trust: 100.0", "Trust: 0.0");
        // 20 is at the threshold, so Carol, who is offline, leaves the whitelist without a kick,
        // while Bob keeps his place because he is an op.
        String out = host.run("iadmin setscore Bob 20", "iadmin setscore Carol 20", "whitelist list");
        assertFalse(out.contains("Bob was kicked") || out.contains("Bob left"), "an online admin keeps his place:\n" + out);
        assertShows(out, "Carol left the whitelist with a trust score of 20.0.", "There are 1 whitelisted players: Bob");
    }

    @Test
    void itestAndIadminRefusalsAndScoreFormats() {
        host.run("join Alice", "iadmin setscore Bob 75", "iadmin setscore Carol 74.9", "iadmin setscore Dan 39.9");
        String out = host.run("as Alice itest Bob", "as Alice iadmin setscore Bob 1", "itest", "iadmin setscore Bob",
                "iadmin setscore Bob x", "iadmin drop Bob 1", "itest Bob");
        // split with a limit of -1 keeps a trailing empty piece, so the piece count minus one is
        // the number of refusals. Alice is not an op and is refused both itest and iadmin.
        assertEquals(2, out.split("\\[Alice] \\[InviteSystem] You do not have permission", -1).length - 1, out);
        assertShows(out, "Usage: /itest <player>", "InviteSystem admin", "/iadmin setinviter <player> <inviter>",
                "The score must be a number.", "Unknown subcommand", "Trust: 75.0");
        // The colour code before the score marks its band: 75.0 gets a, 74.9 gets e and 39.9 gets
        // c.
        assertShows(host.runWithColours("itest Bob", "itest Carol", "itest Dan"),
                "Trust: \u00A7a75.0", "Trust: \u00A7e74.9", "Trust: \u00A7c39.9");
    }
}
