/*
 * The SQLITE and MYSQL storage modes over JDBC: a profiles table and a documents table, each row
 * holding its JSON text. Each statement takes a connection from the data source: SQLite opens its
 * file, MYSQL borrows from a pool of storage.mysql.pool-size connections.
 */
package net.torvaren.shared.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import net.torvaren.shared.config.SqlSettings;

import org.mariadb.jdbc.MariaDbPoolDataSource;
import org.sqlite.SQLiteDataSource;

/**
 * All reads and writes go through query, so each public method is a single SQL statement. Each row
 * stores the whole JSON object as text, with no column per field.
 */
public final class SqlStorage implements ProfileStorage {

    /**
     * Shared by every call. close only acts when this is the MariaDB pool.
     */
    private final DataSource source;

    /**
     * Both tables are created whenever a storage is built, and IF NOT EXISTS makes reopening an
     * existing database harmless. A database that cannot be reached makes query throw
     * IllegalStateException here, so sqlite and mysql fail at creation rather than on first use.
     */
    private SqlStorage(DataSource source) {
        this.source = source;
        query("CREATE TABLE IF NOT EXISTS torvaren_profiles (id VARCHAR(36) PRIMARY KEY, data TEXT NOT NULL)");
        query("CREATE TABLE IF NOT EXISTS torvaren_documents (collection VARCHAR(64) NOT NULL, "
                + "id VARCHAR(128) NOT NULL, data TEXT NOT NULL, PRIMARY KEY (collection, id))");
    }

    public static SqlStorage sqlite(Path file) {
        SQLiteDataSource source = new SQLiteDataSource();
        // The path is made absolute so the JDBC URL does not depend on the working directory.
        source.setUrl("jdbc:sqlite:" + file.toAbsolutePath());
        return new SqlStorage(source);
    }

    public static SqlStorage mysql(SqlSettings settings) {
        try {
            MariaDbPoolDataSource source = new MariaDbPoolDataSource(settings.jdbcUrl());
            source.setUser(settings.username());
            source.setPassword(settings.password());
            return new SqlStorage(source);
        } catch (SQLException exception) {
            throw new IllegalStateException("Cannot open " + settings.jdbcUrl().replaceFirst("\\?.*", "") + ": " + exception.getMessage(), exception);
        }
    }

    @Override
    public Optional<JsonObject> loadProfile(UUID id) {
        // The id is the primary key, so at most one row comes back. An unknown id gives an empty
        // map, and first turns that into Optional.empty.
        return first(query("SELECT id, data FROM torvaren_profiles WHERE id = ?", id.toString()));
    }

    @Override
    public void saveProfile(UUID id, JsonObject profile) {
        // REPLACE INTO, understood by both SQLite and MariaDB, removes any row with the same
        // primary key before inserting. Saving an existing id therefore overwrites it.
        query("REPLACE INTO torvaren_profiles (id, data) VALUES (?, ?)", id.toString(), profile.toString());
    }

    @Override
    public List<UUID> profileIds() {
        // id is selected twice because query maps column 1 to column 2 and only the keys are used
        // here. A stored id that is not a UUID makes UUID.fromString throw.
        return query("SELECT id, id FROM torvaren_profiles ORDER BY id").keySet().stream().map(UUID::fromString).toList();
    }

    @Override
    public Optional<JsonObject> load(String collection, String id) {
        return first(query("SELECT id, data FROM torvaren_documents WHERE collection = ? AND id = ?", collection, id));
    }

    @Override
    public void save(String collection, String id, JsonObject doc) {
        query("REPLACE INTO torvaren_documents (collection, id, data) VALUES (?, ?, ?)", collection, id, doc.toString());
    }

    @Override
    public void delete(String collection, String id) {
        // Deleting an id that is not stored changes no rows and raises no error.
        query("DELETE FROM torvaren_documents WHERE collection = ? AND id = ?", collection, id);
    }

    @Override
    public List<String> collections() {
        // The column is repeated for the same two-column shape as in profileIds. The keys keep the
        // ORDER BY order because query fills a LinkedHashMap.
        return new ArrayList<>(query("SELECT DISTINCT collection, collection FROM torvaren_documents ORDER BY collection").keySet());
    }

    @Override
    public Map<String, JsonObject> entries(String collection) {
        // LinkedHashMap keeps the ORDER BY id order of the rows. A row whose text is not a JSON
        // object makes getAsJsonObject throw.
        Map<String, JsonObject> entries = new LinkedHashMap<>();
        query("SELECT id, data FROM torvaren_documents WHERE collection = ? ORDER BY id", collection)
                .forEach((id, data) -> entries.put(id, JsonParser.parseString(data).getAsJsonObject()));
        return entries;
    }

    @Override
    public void close() {
        // SQLite needs nothing here, since query closes each connection after its statement.
        if (source instanceof MariaDbPoolDataSource pool) {
            pool.close();
        }
    }

    private static Optional<JsonObject> first(Map<String, String> rows) {
        // Takes the data column of the first row in map order and parses it.
        return rows.values().stream().findFirst().map(data -> JsonParser.parseString(data).getAsJsonObject());
    }

    /** Runs one statement; for a SELECT of two columns the rows as first column to second. */
    private Map<String, String> query(String sql, String... values) {
        // For two-column SELECTs, a repeated first-column value keeps only the last row's second
        // column.
        Map<String, String> rows = new LinkedHashMap<>();
        try (Connection connection = source.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so values[0] binds the first "?".
                statement.setString(i + 1, values[i]);
            }
            // execute returns false for CREATE, REPLACE and DELETE, so those calls return an empty
            // map.
            if (statement.execute()) {
                try (ResultSet result = statement.getResultSet()) {
                    while (result.next()) {
                        rows.put(result.getString(1), result.getString(2));
                    }
                }
            }
        } catch (SQLException exception) {
            // Wrapping in the unchecked IllegalStateException lets every ProfileStorage method
            // keep a signature without throws.
            throw new IllegalStateException("Database error: " + exception.getMessage(), exception);
        }
        return rows;
    }
}
