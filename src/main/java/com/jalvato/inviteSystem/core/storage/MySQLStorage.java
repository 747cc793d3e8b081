/*
 * Stores profiles in MySQL over one lazily opened JDBC connection. One table holds the score and
 * inviter per UUID, and another holds inviter–invitee pairs. Both are tied to the profile table by
 * foreign keys, so a UUID needs a profile row before another row can point at it. Loading reads
 * the profile row and then its invitee rows. Saving upserts the profile row and then replaces that
 * player's invitee rows in one transaction, and writes reach the database at once.
 */
package com.jalvato.inviteSystem.core.storage;

import com.jalvato.inviteSystem.models.PlayerProfile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MySQLStorage implements IDataStorage {

    private final String url;
    private final String user;
    private final String password;
    /**
     * One connection is shared by every method; getConnection opens it on first use and reopens it
     * once it is closed.
     */
    private Connection connection;

    private static final Logger LOGGER = Logger.getLogger("InviteSystem-MySQL");

    public MySQLStorage(String host, int port, String database, String user, String password) {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&autoReconnect=true";
        this.user = user;
        this.password = password;
        // Building the storage opens the connection; a failure here is only logged, so the object
        // is still created.
        createTables();
    }

    private Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = DriverManager.getConnection(url, user, password);
        }
        return connection;
    }

    private void createTables() {
        // Создаем основную таблицу игроков
        String createProfilesTable = "CREATE TABLE IF NOT EXISTS player_profiles (" +
                "uuid VARCHAR(36) NOT NULL PRIMARY KEY," +
                "trust_score DOUBLE NOT NULL," +
                "invited_by VARCHAR(36)," +
                "FOREIGN KEY (invited_by) REFERENCES player_profiles(uuid) ON DELETE SET NULL" +
                ");";

        // Создаем таблицу для связей "приглашенные"
        String createInviteesTable = "CREATE TABLE IF NOT EXISTS player_invitees (" +
                "player_uuid VARCHAR(36) NOT NULL," +
                "invitee_uuid VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (player_uuid, invitee_uuid)," +
                "FOREIGN KEY (player_uuid) REFERENCES player_profiles(uuid) ON DELETE CASCADE," +
                "FOREIGN KEY (invitee_uuid) REFERENCES player_profiles(uuid) ON DELETE CASCADE" +
                ");";

        // The profiles table is created first because the invitees table references it.
        try (PreparedStatement ps1 = getConnection().prepareStatement(createProfilesTable);
             PreparedStatement ps2 = getConnection().prepareStatement(createInviteesTable)) {
            ps1.execute();
            ps2.execute();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not create database tables", e);
        }
    }

    @Override
    public PlayerProfile loadProfile(UUID uuid, double baseScore) {
        try {
            // Используем try-with-resources: он сам все закроет
            try (PreparedStatement ps = getConnection().prepareStatement("SELECT * FROM player_profiles WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                // The result set is closed along with its statement when the try block ends.
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    double score = rs.getDouble("trust_score");
                    PlayerProfile profile = new PlayerProfile(uuid, score);
                    String invitedByStr = rs.getString("invited_by");
                    if (invitedByStr != null) {
                        profile.invitedBy = UUID.fromString(invitedByStr);
                    }
                    profile.invitees = loadInvitees(uuid);
                    return profile;
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not load profile for " + uuid, e);
            // No profile comes back, so none is cached and saved over the stored one.
            throw new IllegalStateException("Could not load profile for " + uuid, e);
        }
        // Only a missing row reaches this: the caller gets a fresh profile with the base score.
        return new PlayerProfile(uuid, baseScore);
    }

    private List<UUID> loadInvitees(UUID playerUuid) throws SQLException {
        List<UUID> invitees = new ArrayList<>();
        String sql = "SELECT invitee_uuid FROM player_invitees WHERE player_uuid = ?";
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            ps.setString(1, playerUuid.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                invitees.add(UUID.fromString(rs.getString("invitee_uuid")));
            }
        }
        return invitees;
    }

    @Override
    public void saveProfile(PlayerProfile profile) {
        // Upsert keyed on uuid: a new row is inserted, and an existing one gets its score and
        // inviter overwritten. Because of the foreign key, invited_by must name an existing row,
        // which is why DatabaseManager saves an inviter before its target.
        String sql = "INSERT INTO player_profiles (uuid, trust_score, invited_by) VALUES (?, ?, ?) " +
                "ON DUPLICATE KEY UPDATE trust_score = VALUES(trust_score), invited_by = VALUES(invited_by)";

        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            ps.setString(1, profile.uuid.toString());
            ps.setDouble(2, profile.trustScore);
            ps.setString(3, profile.invitedBy != null ? profile.invitedBy.toString() : null);
            ps.executeUpdate();
            // The profile row is already committed in auto-commit mode before this runs, and
            // saveInvitees handles its own errors, so a failed invitee write leaves the new score
            // and inviter in place.
            saveInvitees(profile.uuid, profile.invitees);
        } catch (SQLException e) {
            // Errors are logged, not thrown, so the caller's in-memory profile keeps the change
            // even when the row was not written.
            LOGGER.log(Level.SEVERE, "Could not save profile for " + profile.uuid, e);
        }
    }

    private void saveInvitees(UUID playerUuid, List<UUID> invitees) throws SQLException {
        String deleteSql = "DELETE FROM player_invitees WHERE player_uuid = ?";
        String insertSql = "INSERT INTO player_invitees (player_uuid, invitee_uuid) VALUES (?, ?)";

        Connection conn = null;
        try {
            conn = getConnection();
            // With auto-commit off, the delete and the inserts form one transaction, so a failure
            // midway rolls back to the previous invitee set instead of leaving it empty.
            conn.setAutoCommit(false);

            try (PreparedStatement deletePs = conn.prepareStatement(deleteSql)) {
                deletePs.setString(1, playerUuid.toString());
                deletePs.executeUpdate();
            }

            // A null or empty list runs only the delete, which clears the player's invitees.
            if (invitees != null && !invitees.isEmpty()) {
                try (PreparedStatement insertPs = conn.prepareStatement(insertSql)) {
                    for (UUID inviteeUuid : invitees) {
                        insertPs.setString(1, playerUuid.toString());
                        insertPs.setString(2, inviteeUuid.toString());
                        insertPs.addBatch();
                    }
                    // A UUID listed twice breaks the (player_uuid, invitee_uuid) key, and an
                    // invitee with no profile row breaks the foreign key. Either one fails the
                    // batch and triggers the rollback.
                    insertPs.executeBatch();
                }
            }

            conn.commit();
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Could not save invitees for " + playerUuid, e);
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "Could not rollback transaction", ex);
                }
            }
        } finally {
            if (conn != null) {
                try {
                    // Auto-commit is restored because the connection is shared, and the other
                    // statements rely on committing on their own.
                    conn.setAutoCommit(true);
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "Could not reset auto-commit", e);
                }
            }
        }
    }

    @Override
    public void createRelation(UUID inviter, String targetName) {
    }

    @Override
    public void flush() {
        // Не требуется для MySQL
    }

    @Override
    public void close() {
        // After this, getConnection opens a new connection on the next call, since it checks
        // isClosed.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Could not close connection", e);
            }
        }
    }
}
