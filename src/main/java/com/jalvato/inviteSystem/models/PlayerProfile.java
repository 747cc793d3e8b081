/*
 * Holds one player's invite data: who invited them, the players they invited, and a trust score
 * that starts at the given base value.
 */
package com.jalvato.inviteSystem.models;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerProfile {
    public UUID uuid;
    public UUID invitedBy; // Кто пригласил
    public double trustScore;
    public List<UUID> invitees; // Список тех, кого пригласил этот игрок

    public PlayerProfile(UUID uuid, double baseScore) {
        this.uuid = uuid;
        this.trustScore = baseScore;
        this.invitees = new ArrayList<>();
    }

    /**
     * The new score is clamped to the range 0 to maxScore; for example, 9 + 3 with a max of 10
     * gives 10, and 1 - 5 gives 0.
     */
    public void addTrust(double amount, double maxScore) {
        this.trustScore = Math.min(maxScore, Math.max(0.0, this.trustScore + amount));
    }
}
