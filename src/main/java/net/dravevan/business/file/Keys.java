/*
 * Defines the string keys under which dravevan configuration properties are stored, covering the
 * database connection and encryption settings, the license, log file size and count, and the core
 * connection server port.
 */
package net.dravevan.business.file;

/**
 * Keys of properties stored in dravevan configuration file.
 */
public interface Keys {

    String DATABASE_TYPE = "database.type";
    String DATABASE_PATH = "database.path";
    String DATABASE_HOST = "database.host";
    String DATABASE_PORT = "database.port";
    String DATABASE_NAME = "database.name";
    String DATABASE_USER = "database.user";
    String DATABASE_PASSWORD = "database.password";
    String DATABASE_ENCRYPTION_KEY = "database.encryption.key";
    String LICENSE_KEY = "license.key";
    String LOGGING_FILE_SIZE = "logging.file.size";
    String LOGGING_FILE_COUNT = "logging.file.count";
    String CORE_CONNECTION_SERVER_PORT = "core.connection.server.port";
}
