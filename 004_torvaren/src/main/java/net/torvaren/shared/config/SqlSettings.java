/*
 * The storage.mysql block and the SQLite file path of config.yml. DEFAULT holds the values
 * ConfigLoader writes for missing keys.
 */
package net.torvaren.shared.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record SqlSettings(String host, int port, String database, String username, String password,
                          int poolSize, Map<String, String> properties, String sqliteFile) {

    public static final SqlSettings DEFAULT =
            new SqlSettings("localhost", 3306, "torvaren", "torvaren", "", 4, Map.of(), "torvaren.db");

    public SqlSettings {
        properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    /** The JDBC URL of the MySQL/MariaDB database with the pool size and the driver properties appended. */
    public String jdbcUrl() {
        StringBuilder url = new StringBuilder("jdbc:mariadb://" + host + ":" + port + "/" + database + "?maxPoolSize=" + poolSize);
        char separator = '&';
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            url.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return url.toString();
    }
}
