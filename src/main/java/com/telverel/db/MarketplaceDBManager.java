/*
 * Keeps the marketplace's SQLite store: a player_shops table mapping a block position in a world
 * to its owner's UUID, and an audit log table. init opens the connection, creates the tables and
 * fills an in-memory map from player_shops. After that, registerShop and deregisterShop write to
 * the database first and update the map only on success, while lookups, counts and listings read
 * just the map. The connection and map are static and shared, and every data method checks isReady
 * first and returns a fallback value when no open connection exists.
 */
package com.telverel.db;

import com.rpgwarehouse.storage.db.DatabaseManager;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MarketplaceDBManager {
    
    /**
     * Shared by every method; null until init opens it.
     */
    private static Connection connection;
    private static File dbFile;

    /**
     * Must run before the other methods, and the tables must exist before loadShopsIntoCache reads
     * player_shops. The file lives at <world>/rpg_marketplace/marketplace_db.db. Exceptions are
     * printed, not thrown, so the caller is not told of a failure.
     */
    public static void init(Path worldPath) {
        try {
            DatabaseManager.ensureDriverLoaded(worldPath);

            File dbDir = new File(worldPath.toFile(), "rpg_marketplace");
            if (!dbDir.exists()) {
                dbDir.mkdirs();
            }

            dbFile = new File(dbDir, "marketplace_db.db");
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
            
            connection = DatabaseManager.getSQLiteConnection(url);
            
            createTables();
            loadShopsIntoCache();
            
            System.out.println("[RPG Marketplace] SQLite Database initialized successfully.");
        } catch (Exception e) {
            System.err.println("[RPG Marketplace] Failed to initialize database:");
            e.printStackTrace();
        }
    }

    /**
     * Cleared first so a reload drops positions deleted meanwhile; if not ready, the cache ends
     * empty. Keys use the world:x:y:z format that registerShop, deregisterShop and
     * isShopRegistered also build, so all four must stay in step.
     */
    private static void loadShopsIntoCache() {
        registeredShopsCache.clear();
        if (!isReady()) return;

        String query = "SELECT owner_uuid, world_id, x, y, z FROM player_shops";
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                String key = rs.getString("world_id") + ":" + rs.getInt("x") + ":" + rs.getInt("y") + ":" + rs.getInt("z");
                registeredShopsCache.put(key, UUID.fromString(rs.getString("owner_uuid")));
            }
            System.out.println("[RPG Marketplace] Loaded " + registeredShopsCache.size() + " shops into memory cache.");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An error while checking counts as not ready.
     */
    public static boolean isReady() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Clearing the cache keeps lookups from reporting shops once the store is closed.
     */
    public static void close() {
        registeredShopsCache.clear();
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
                System.out.println("[RPG Marketplace] SQLite Database connection closed.");
            }
        } catch (SQLException e) {
            System.err.println("[RPG Marketplace] Error closing database:");
            e.printStackTrace();
        }
    }

    /**
     * The primary key allows one owner per block position and is the ON CONFLICT target of the
     * upsert in registerShop. The audit timestamp comes from the column default, so logAudit never
     * sets it.
     */
    private static void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            stmt.execute("CREATE TABLE IF NOT EXISTS player_shops (" +
                    "owner_uuid VARCHAR(36), " +
                    "world_id VARCHAR(64), " +
                    "x INT, y INT, z INT, " +
                    "PRIMARY KEY (world_id, x, y, z))");

            stmt.execute("CREATE TABLE IF NOT EXISTS marketplace_audit_logs (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "admin_name VARCHAR(255), " +
                    "action VARCHAR(255), " +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
        }
    }

    /**
     * Registering an already registered block for another player replaces the owner, leaving one
     * row. The cache is written only after executeUpdate succeeds, so a failed write changes
     * neither and returns false.
     */
    public static boolean registerShop(UUID ownerUuid, String worldId, int x, int y, int z) {
        if (!isReady()) return false;

        String query = "INSERT INTO player_shops (owner_uuid, world_id, x, y, z) VALUES (?, ?, ?, ?, ?) " +
                       "ON CONFLICT(world_id, x, y, z) DO UPDATE SET owner_uuid = excluded.owner_uuid";
        
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, ownerUuid.toString());
            ps.setString(2, worldId);
            ps.setInt(3, x);
            ps.setInt(4, y);
            ps.setInt(5, z);
            ps.executeUpdate();
            
            String key = worldId + ":" + x + ":" + y + ":" + z;
            registeredShopsCache.put(key, ownerUuid);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when a row was deleted; for a position without a shop it returns false and
     * leaves the cache alone.
     */
    public static boolean deregisterShop(String worldId, int x, int y, int z) {
        if (!isReady()) return false;

        String query = "DELETE FROM player_shops WHERE world_id = ? AND x = ? AND y = ? AND z = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, worldId);
            ps.setInt(2, x);
            ps.setInt(3, y);
            ps.setInt(4, z);
            int affected = ps.executeUpdate();
            if (affected > 0) {
                String key = worldId + ":" + x + ":" + y + ":" + z;
                registeredShopsCache.remove(key);
                return true;
            }
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Position key to owner, mirroring player_shops. Static field initializers run at class
     * initialization, before any static method body, so the methods above can use it.
     */
    private static final Map<String, UUID> registeredShopsCache = new ConcurrentHashMap<>();

    public static boolean isShopRegistered(String worldId, int x, int y, int z) {
        if (!isReady()) return true; // Treat as registered when the database is unavailable
        String key = worldId + ":" + x + ":" + y + ":" + z;
        return registeredShopsCache.containsKey(key);
    }

    /**
     * Scans every cached entry, so the cost grows with the total number of shops.
     */
    public static int countActiveShops(UUID ownerUuid) {
        if (!isReady()) return 0;
        int count = 0;
        for (UUID uuid : registeredShopsCache.values()) {
            if (uuid.equals(ownerUuid)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads only the cache; the order follows map iteration and is not sorted. Keys that do not
     * split into four parts are skipped.
     */
    public static List<ShopCoords> getPlayerShops(UUID ownerUuid) {
        List<ShopCoords> list = new ArrayList<>();
        if (!isReady()) return list;
        for (Map.Entry<String, UUID> entry : registeredShopsCache.entrySet()) {
            if (entry.getValue().equals(ownerUuid)) {
                // Splits the key back apart into world id and coordinates.
                String[] parts = splitKey(entry.getKey());
                if (parts.length == 4) {
                    list.add(new ShopCoords(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
                }
            }
        }
        return list;
    }

    /**
     * Same cache walk as getPlayerShops but for every owner, keeping the owner in each record.
     */
    public static List<ShopRecord> getAllShops() {
        List<ShopRecord> list = new ArrayList<>();
        if (!isReady()) return list;
        for (Map.Entry<String, UUID> entry : registeredShopsCache.entrySet()) {
            String[] parts = splitKey(entry.getKey());
            if (parts.length == 4) {
                list.add(new ShopRecord(
                    entry.getValue(),
                    parts[0],
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3])
                ));
            }
        }
        return list;
    }

    /**
     * World ids hold a ':' themselves ("minecraft:overworld"), so the three coordinates are split off the end.
     */
    private static String[] splitKey(String key) {
        // Example: "minecraft:overworld:10:64:-5" gives ["minecraft:overworld", "10", "64", "-5"].
        int z = key.lastIndexOf(':');
        int y = key.lastIndexOf(':', z - 1);
        int x = key.lastIndexOf(':', y - 1);
        // With fewer than three colons x is -1 and an empty array is returned, which callers skip
        // through their length check.
        return x < 0 ? new String[0] : new String[] {key.substring(0, x), key.substring(x + 1, y), key.substring(y + 1, z), key.substring(z + 1)};
    }

    /**
     * Immutable position of one shop, returned where the owner is already known.
     */
    public static class ShopCoords {
        public final String worldId;
        public final int x, y, z;

        public ShopCoords(String worldId, int x, int y, int z) {
            this.worldId = worldId;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Immutable shop position with its owner, returned by getAllShops.
     */
    public static class ShopRecord {
        public final UUID ownerUuid;
        public final String worldId;
        public final int x, y, z;

        public ShopRecord(UUID ownerUuid, String worldId, int x, int y, int z) {
            this.ownerUuid = ownerUuid;
            this.worldId = worldId;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Writes nothing when not ready; SQL failures are printed and otherwise ignored.
     */
    public static void logAudit(String adminName, String action) {
        if (!isReady()) return;
        String query = "INSERT INTO marketplace_audit_logs (admin_name, action) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, adminName);
            ps.setString(2, action);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows whose action contains the name or whose admin equals it, ignoring case, newest
     * first. Pages start at 1: page 3 with pageSize 10 gives offset 20, rows 21 to 30. On an SQL
     * error the rows read so far are returned.
     */
    public static List<String> getPlayerAuditLogs(String playerName, int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;

        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, action, timestamp FROM marketplace_audit_logs " +
                       "WHERE LOWER(action) LIKE ? OR LOWER(admin_name) = ? " +
                       "ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, "%" + playerName.toLowerCase() + "%");
            ps.setString(2, playerName.toLowerCase());
            ps.setInt(3, pageSize);
            ps.setInt(4, offset);
            try (ResultSet rs = ps.executeQuery()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }
}
