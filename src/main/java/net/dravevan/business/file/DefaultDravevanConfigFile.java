/*
 * Reads and writes Dravevan's settings (database connection, license key and Core connection
 * server port) as keyed values in one ConfigFileProperties object. It turns the library's
 * InitException, SaveException and IntegerConversionException into ConfigFileException with a
 * specific ErrorCode. getDatabaseConfig checks database.type and hands off to a per-type reader
 * that builds the matching AbstractDatabaseConfig subclass from the database.* keys.
 * saveDatabaseConfig writes the same keys back by switching on the config's type. The MySQL,
 * PostgreSQL and MSSQL readers share getStringValue and getDatabasePortValue, so a missing key
 * becomes a MalformedDatabaseConfigException.
 */
package net.dravevan.business.file;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.DatabaseType;
import net.dravevan.data.database.config.HsqlConfig;
import net.dravevan.data.database.config.MSSQLConfig;
import net.dravevan.data.database.config.MysqlConfig;
import net.dravevan.data.database.config.PostgreSQLConfig;

import software.pritanor.config.ConfigFileProperties;
import software.pritanor.config.InitException;
import software.pritanor.config.IntegerConversionException;
import software.pritanor.config.SaveException;

/**
 * File containing configuration properties that are to be read and possibly changed by Dravevan.
 */
@Slf4j
@Builder
public class DefaultDravevanConfigFile implements DravevanConfigFile {

    @NonNull
    private final ConfigFileProperties configFileProperties;

    @Override
    public String getPath() {
        return configFileProperties.getPath().toString();
    }

    @Override
    public void init() throws ConfigFileException {
        log.debug("Loading/creating config file '{}'", configFileProperties.getPath());
        // The InitException is kept as the cause, so the library's reason stays visible in the
        // stack trace.
        try {
            this.configFileProperties.init(true);
        } catch (InitException e) {
            throw new ConfigFileException(e, ErrorCode.PROP_FILE_INIT_FAILURE);
        }
    }

    @Override
    public AbstractDatabaseConfig getDatabaseConfig() throws MalformedDatabaseConfigException {
        log.debug("Getting database config");

        // An empty file gives null here, the same answer as a file with no database type, matching
        // the interface's "null if not present" contract.
        if (this.configFileProperties.isEmpty()) {
            return null;
        }

        String type;
        // Absent and empty types are treated alike and both return null. The assignment inside the
        // condition lets the same value feed the type dispatch below.
        if ((type = this.configFileProperties.getString("database.type").orElse(null)) == null || type.isEmpty()) {
            log.debug("No database type found");
            return null;
        }

        // The encryption key is required for every type and is read before the type is checked. A
        // file with an unknown type and no key therefore fails with PROP_FILE_ENC_KEY_MISSING, not
        // PROP_FILE_DB_TYPE_UNKNOWN. Only an absent key throws; a present value is passed on
        // unchecked.
        String encKey = this.configFileProperties.getString("database.encryption.key")
                .orElseThrow(() -> new MalformedDatabaseConfigException("Malformed database config." +
                        "Value for 'database.encryption.key' not found", ErrorCode.PROP_FILE_ENC_KEY_MISSING));

        AbstractDatabaseConfig config;
        // The file value is compared with DatabaseType's toString values ignoring letter case.
        // Anything that matches none of the four reaches the final branch and throws.
        if (type.equalsIgnoreCase(DatabaseType.HSQL.toString())) {
            config = getHsqlConfig(encKey);
        } else if (type.equalsIgnoreCase(DatabaseType.MYSQL.toString())) {
            config = getMysqlConfig(encKey);
        } else if (type.equalsIgnoreCase(DatabaseType.POSTGRESQL.toString())) {
            config = getPostgreSQLConfig(encKey);
        } else if (type.equalsIgnoreCase(DatabaseType.MSSQL.toString())) {
            config = getMSSQLConfig(encKey);
        } else {
            log.debug("Unknown database type found: '{}'", type);
            throw new MalformedDatabaseConfigException("Malformed database config, unknown database type", ErrorCode.PROP_FILE_DB_TYPE_UNKNOWN);
        }

        return config;
    }

    @Override
    public void saveDatabaseConfig(AbstractDatabaseConfig config) throws ConfigFileException {
        log.debug("Saving database config");

        try {
            // The type and encryption key are written first for every type; if a later save fails,
            // this method does not undo them. config must be non-null, since getType is called
            // before any cast.
            this.configFileProperties.save("database.type", config.getType().toString());
            this.configFileProperties.save("database.encryption.key", config.getEncryptionKey());

            switch (config.getType()) {
                case HSQL:
                    // Each cast relies on getType matching the concrete class: a mismatch throws
                    // ClassCastException, which the SaveException handler does not catch. HSQL
                    // stores only its path, and no branch removes keys written for another type,
                    // so database.host and related keys from an earlier server config stay in
                    // place.
                    final HsqlConfig hsqlConfig = (HsqlConfig) config;
                    this.configFileProperties.save("database.path", hsqlConfig.getPath());
                    break;
                case MYSQL:
                    final MysqlConfig mysqlConfig = (MysqlConfig) config;
                    this.configFileProperties.save("database.host", mysqlConfig.getHost());
                    // getDatabasePortValue reads this back with getInt, so whatever is stored here
                    // must parse as an integer.
                    this.configFileProperties.save("database.port", mysqlConfig.getPort());
                    this.configFileProperties.save("database.name", mysqlConfig.getDatabaseName());
                    this.configFileProperties.save("database.user", mysqlConfig.getUser());
                    this.configFileProperties.save("database.password", mysqlConfig.getPassword());
                    break;
                case POSTGRESQL:
                    final PostgreSQLConfig postgreSQLConfig = (PostgreSQLConfig) config;
                    this.configFileProperties.save("database.host", postgreSQLConfig.getHost());
                    this.configFileProperties.save("database.port", postgreSQLConfig.getPort());
                    this.configFileProperties.save("database.name", postgreSQLConfig.getDatabaseName());
                    this.configFileProperties.save("database.user", postgreSQLConfig.getUser());
                    this.configFileProperties.save("database.password", postgreSQLConfig.getPassword());
                    break;
                case MSSQL:
                    final MSSQLConfig mssqlConfig = (MSSQLConfig) config;
                    this.configFileProperties.save("database.host", mssqlConfig.getHost());
                    this.configFileProperties.save("database.port", mssqlConfig.getPort());
                    this.configFileProperties.save("database.name", mssqlConfig.getDatabaseName());
                    this.configFileProperties.save("database.user", mssqlConfig.getUser());
                    this.configFileProperties.save("database.password", mssqlConfig.getPassword());
                    break;
                default:
                    // Reached only for a DatabaseType with no branch above. By then the type and
                    // encryption key are already saved, and the IllegalArgumentException passes
                    // through the catch unwrapped.
                    throw new IllegalArgumentException("Unknown database type " + config.getType());
            }

        } catch (SaveException e) {
            throw new ConfigFileException("Failed to save database config", ErrorCode.PROP_FILE_DB_CONFIG_SAVE_FAILURE);
        }
    }

    @Override
    public String getLicenseKey() {
        log.debug("Getting license key");

        // An empty file, an absent key and an empty value all give null, so callers cannot tell
        // these cases apart.
        if (this.configFileProperties.isEmpty()) {
            return null;
        }

        String licenseKey = this.configFileProperties.getString("license.key").orElse(null);

        if (licenseKey == null || licenseKey.isEmpty()) {
            log.debug("License key not found in external properties file");
            return null;
        }

        return licenseKey;
    }

    @Override
    public void saveLicenseKey(String licenseKey) throws ConfigFileException {
        // Only the action is logged; the key value itself is not part of the message.
        log.info("Saving license key");

        try {
            this.configFileProperties.save("license.key", licenseKey);
        } catch (SaveException e) {
            throw new ConfigFileException("Failed to save license key", e, ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);
        }
    }

    @Override
    public Integer getTcpServerPort() throws ConfigFileException {
        log.debug("Getting Core connection server port");
        try {
            // An absent key yields null, not a default. A value that does not parse as an integer,
            // e.g. "abc", raises ConfigFileException with PROP_FILE_TCP_PORT_CONVERSION_FAILURE.
            return this.configFileProperties.getInt("core.connection.server.port").orElse(null);
        } catch (IntegerConversionException e) {
            throw new ConfigFileException("Failed to convert Core connection server port value to number", ErrorCode.PROP_FILE_TCP_PORT_CONVERSION_FAILURE);
        }
    }

    @Override
    public void saveTcpServerPort(int port) throws ConfigFileException {
        log.info("Saving Core connection server port");

        try {
            // Uses the int overload of save; any SaveException is kept as the cause.
            this.configFileProperties.save("core.connection.server.port", port);
        } catch (SaveException e) {
            throw new ConfigFileException("Failed to save port", e, ErrorCode.PROP_FILE_TCP_PORT_SAVE_FAILURE);
        }

    }

    /**
     * Shared by the MySQL, PostgreSQL and MSSQL readers. The missing key is named in the message,
     * e.g. "Value for 'database.user' not found". Only absence throws, so an empty value is
     * returned as is.
     */
    private String getStringValue(String key) throws MalformedDatabaseConfigException {
        return this.configFileProperties.getString(key)
                .orElseThrow(() -> new MalformedDatabaseConfigException("Malformed config. Value for '" + key + "' not found", ErrorCode.PROP_FILE_MALFORMED));
    }

    /**
     * Two failures share one ErrorCode: an absent port and a non-numeric port both give
     * PROP_FILE_MALFORMED and differ only in the message. The catch handles only getInt's
     * IntegerConversionException; the exception from orElseThrow passes through unchanged.
     */
    private Integer getDatabasePortValue() throws MalformedDatabaseConfigException {
        try {
            return this.configFileProperties.getInt("database.port")
                    .orElseThrow(() -> new MalformedDatabaseConfigException("Malformed config. Value for 'database.port' not found", ErrorCode.PROP_FILE_MALFORMED));
        } catch (IntegerConversionException e) {
            throw new MalformedDatabaseConfigException("Malformed database config. Value for database.port is not a number", ErrorCode.PROP_FILE_MALFORMED);
        }
    }

    private AbstractDatabaseConfig getHsqlConfig(String encKey) throws MalformedDatabaseConfigException {
        // HSQL needs only a path plus the shared encryption key; no port, host or credentials are
        // read.
        String path = this.configFileProperties.getString("database.path")
                .orElseThrow(() -> new MalformedDatabaseConfigException("Malformed database config, file path is missing",
                        ErrorCode.PROP_FILE_MALFORMED));

        return new HsqlConfig(path, encKey);
    }

    private AbstractDatabaseConfig getMysqlConfig(String encKey) throws MalformedDatabaseConfigException {

        // The port is read before the string keys. When several keys are missing, the port error
        // is reported first, then host, name, user and password in that order.
        Integer port = getDatabasePortValue();

        String host = getStringValue("database.host");
        String schemaName = getStringValue("database.name");
        String user = getStringValue("database.user");
        String password = getStringValue("database.password");

        // The constructor takes no port, so the port is applied through setPort after
        // construction. The database.name value is passed as the schema name argument.
        MysqlConfig mysqlConfig = new MysqlConfig(host, schemaName, user, password, encKey);
        mysqlConfig.setPort(port);

        return mysqlConfig;
    }

    private AbstractDatabaseConfig getPostgreSQLConfig(String encKey) throws MalformedDatabaseConfigException {

        // Same read order and errors as getMysqlConfig; only the resulting class differs.
        Integer port = getDatabasePortValue();

        String host = getStringValue("database.host");
        String schemaName = getStringValue("database.name");
        String user = getStringValue("database.user");
        String password = getStringValue("database.password");

        PostgreSQLConfig postgreSQLConfig = new PostgreSQLConfig(host, schemaName, user, password, encKey);
        postgreSQLConfig.setPort(port);

        return postgreSQLConfig;
    }

    private AbstractDatabaseConfig getMSSQLConfig(String encKey) throws MalformedDatabaseConfigException {

        // Same read order and errors as getMysqlConfig, producing an MSSQLConfig.
        Integer port = getDatabasePortValue();

        String host = getStringValue("database.host");
        String schemaName = getStringValue("database.name");
        String user = getStringValue("database.user");
        String password = getStringValue("database.password");

        MSSQLConfig mssqlConfig = new MSSQLConfig(host, schemaName, user, password, encKey);
        mssqlConfig.setPort(port);

        return mssqlConfig;
    }
}
