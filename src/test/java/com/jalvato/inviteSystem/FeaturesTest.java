/*
 * Each test builds a fresh Host on a temporary folder, starts it, types console lines through run,
 * and checks the printed text with colour codes removed. run ticks the server once after every
 * line, so work the plug-in schedules has one tick to finish before the next line. tick advances
 * time with no input. Most tests assert with contains and pass the whole output as the failure
 * message. The exact assertEquals checks use lines so that the expected text matches what one
 * println per line printed.
 */
package com.jalvato.inviteSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each feature, typed at the stand-in server's console with the shipped config.yml. */
class FeaturesTest {
    @TempDir
    File folder;
    Host host;

    @BeforeEach
    void start() throws IOException {
        // A new Host per test copies the built jar into its own temporary folder, so no server
        // state, config or player data carries over between tests.
        host = new Host(folder);
    }

    /**
     * Gives the uuid that a name gets on an offline-mode server, derived as the server's
     * getOfflinePlayer does it, so a test can look for the stored key without asking the server.
     */
    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Each line ends with the platform separator, the last one included, which is exactly what
     * println prints; on Linux, lines("a", "b") gives "a\nb\n".
     */
    static String lines(String... lines) {
        return String.join(System.lineSeparator(), lines) + System.lineSeparator();
    }

    @Test
    void inviteWhitelistsTheNewcomerUnderTheInviter() {
        // 3600 seconds played is the least the invite rule accepts, as the 3599 refusal in
        // RulesTest shows. Bob need not have joined to be invited.
        String out = host.start().run("join Alice 3600", "as Alice invite Bob", "whitelist list", "itest Bob");
        assertTrue(out.contains("[Alice] [InviteSystem] Bob is now on the whitelist, invited by you."), out);
        assertTrue(out.contains("There are 1 whitelisted players: Bob"), out);
        assertTrue(out.contains("Invited by: Alice"), out);
    }

    @Test
    void repMovesTheScoreAndKicksAtTheThreshold() {
        // Every profile starts at 50.0, so Carol's plus gives 55.0. Carol and Dan joined with no
        // play time, which rating does not need.
        host.start().run("join Alice 7200", "as Alice invite Bob", "join Bob", "join Carol", "join Dan");
        String out = host.run("as Carol rep + Bob", "itest Bob");
        assertTrue(out.contains("[Carol] [InviteSystem] You raised the trust of Bob.") && out.contains("Trust: 55.0"), out);

        // From 25, Dan's minus gives 20.0, which is the threshold, so Bob is kicked while online
        // and leaves the whitelist, while his profile keeps the score.
        host.run("iadmin setscore Bob 25");
        out = host.run("as Dan rep - Bob", "whitelist list", "itest Bob");
        assertTrue(out.contains("Bob was kicked: Your trust score fell too low: you are off the whitelist."), out);
        assertTrue(out.contains("Bob left the whitelist with a trust score of 20.0."), out);
        assertTrue(out.contains("There are 0 whitelisted players") && out.contains("Trust: 20.0"), out);
        // tab keeps the trailing space, so rep's second argument is asked for with an empty
        // prefix, and only online names come back.
        assertFalse(host.run("tab Alice rep - ").contains("Bob"), "Bob is offline");
    }

    @Test
    void itestShowsTheStoredProfile() {
        host.start().run("join Alice 7200", "as Alice invite Bob", "as Alice invite Carol");
        // Invites are listed in the order given, and Alice, who joined with no inviter, shows
        // nobody.
        assertEquals(lines("--- Profile ---", "Player: Alice", "UUID: " + uuid("Alice"), "Trust: 50.0",
                "Invited by: nobody", "Invited (2): Bob, Carol", "----------------"), host.run("itest Alice"));
    }

    @Test
    void iadminSetscoreSetsTheScore() {
        // Bob never joined, yet setscore still reaches his profile through the uuid his name
        // gives.
        String out = host.start().run("iadmin setscore Bob 80", "itest Bob");
        assertTrue(out.contains("[InviteSystem] The trust of Bob is now 80.0.") && out.contains("Trust: 80.0"), out);
    }

    @Test
    void iadminSetinviterSetsTheInviter() {
        host.start().run("join Alice 7200", "as Alice invite Bob", "join Carol");
        // setinviter replaces Alice, whom the invite made Bob's inviter.
        String out = host.run("iadmin setinviter Bob Carol", "itest Bob");
        assertTrue(out.contains("[InviteSystem] Bob is now invited by Carol.") && out.contains("Invited by: Carol"), out);
    }

    @Test
    void tabCompletesIadminAndRep() {
        host.start().run("join Alice", "join Bob", "join Carol");
        // With a trailing space, tab passes an empty last argument. "iadmin " offers both
        // subcommands, and SETI matches setinviter whatever its case. A player name comes second,
        // and a third only after setinviter (Carol from c). After rep, a name comes second (Bob
        // from b), and any further argument gets nothing. Alice is not an op and still gets the
        // iadmin choices.
        assertEquals(lines("[setscore, setinviter]", "[setinviter]", "[Alice, Bob, Carol]",
                "[Carol]", "[]", "[+, -]", "[Bob]", "[]"), host.run("tab Alice iadmin ", "tab Alice iadmin SETI",
                "tab Alice iadmin setscore ", "tab Alice iadmin setinviter Bob c", "tab Alice iadmin setscore Bob ",
                "tab Alice rep ", "tab Alice rep - b", "tab Alice rep - Bob "));
    }

    @Test
    void aBanPenalisesTheInviterOnly() throws IOException {
        // set must come before start, since the plug-in reads config.yml when it is enabled. With
        // the chain off, only Carol's direct inviter Bob drops, from 50 to 40, and Alice stays at
        // 50.
        host.set("settings.trust.penalty-chain.enabled", false).start()
                .run("join Alice 7200", "as Alice invite Bob", "join Bob 7200", "as Bob invite Carol", "join Carol");
        String out = host.run("ban Carol", "papi parse Bob %invitesystem_trust_score%", "papi parse Alice %invitesystem_trust_score%");
        assertTrue(out.contains("Carol was kicked") && out.endsWith(lines("40.00", "50.00")), out);
    }

    @Test
    void aBanPenalisesTheInviterChainWithDecay() {
        host.start().run("join Alice 7200", "as Alice invite Bob", "join Bob 7200", "as Bob invite Carol",
                "join Carol 7200", "as Carol invite Dan", "join Dan 7200", "as Dan invite Eve", "join Eve", "ban Eve");
        // Banning Eve takes 10 from her inviter Dan and half the previous cut at each step up:
        // Carol loses 5 and Bob 2.5, while Alice, fourth up the chain, keeps 50.
        assertEquals(lines("40.00", "45.00", "47.50", "50.00"), host.run("papi parse Dan %invitesystem_trust_score%",
                "papi parse Carol %invitesystem_trust_score%", "papi parse Bob %invitesystem_trust_score%",
                "papi parse Alice %invitesystem_trust_score%"));
    }

    @Test
    void placeholdersShowScoreInviterAndInvites() {
        host.start().run("join Alice 7200", "as Alice invite Bob", "iadmin setscore Bob 7.5");
        // Trust score and reputation print the same value with two decimals. Alice, invited by no
        // one, shows None, and a placeholder the expansion does not know is left as written.
        assertEquals(lines("7.50 7.50 0 Alice", "1 None %invitesystem_unknown%"), host.run(
                "papi parse Bob %invitesystem_trust_score% %invitesystem_reputation% %invitesystem_invite_count% %invitesystem_inviter_name%",
                "papi parse Alice %invitesystem_invite_count% %invitesystem_inviter_name% %invitesystem_unknown%"));
    }

    @Test
    void yamlStorageIsFlushedEveryFiveMinutesAndKeptAcrossARestart() throws IOException {
        host.start().run("join Alice 7200", "as Alice invite Bob", "iadmin setscore Bob 60");
        // Three ticks went by in run, so the first flush is 5997 ticks away.
        host.tick(5996);
        // length is 0 for a missing file as well, so this holds whether or not players.yml exists
        // yet.
        assertFalse(new File(folder, "plugins/InviteSystem/players.yml").length() > 0);
        host.tick(1);
        // The 5996 and 1 ticks, on top of the three from run, reach tick 6000, five minutes at 20
        // ticks a second, when the flush writes Bob's uuid as a key.
        assertTrue(host.file("plugins/InviteSystem/players.yml").contains(uuid("Bob")));

        host.run("stop");
        // start builds a new server on the same folder, so both profiles must come back from what
        // was stored there.
        String out = host.start().run("itest Bob", "itest Alice");
        assertTrue(out.contains("Trust: 60.0") && out.contains("Invited by: Alice") && out.contains("Invited (1): Bob"), out);
    }
}
