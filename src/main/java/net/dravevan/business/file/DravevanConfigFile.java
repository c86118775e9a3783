package net.dravevan.business.file;

import net.dravevan.data.database.config.AbstractDatabaseConfig;

/**
 * Access to the external config file. Getters return null for absent values instead of throwing.
 * Save methods wrap write failures in ConfigFileException. getDatabaseConfig throws only once a
 * database type is present, and then only when the rest of the database config is missing or
 * invalid.
 */
public interface DravevanConfigFile {

    /**
     * Get filepath
     *
     * @return filepath
     */
    String getPath();

    /**
     * Loads/creates the external properties file
     *
     * @throws ConfigFileException if properties file could not be loaded or created for any reason
     */
    void init() throws ConfigFileException;

    /**
     * Fetches the database configuration from the {@link DefaultDravevanConfigFile}
     *
     * @return the database configuration from the {@link DefaultDravevanConfigFile} or null if not present
     */
    AbstractDatabaseConfig getDatabaseConfig() throws MalformedDatabaseConfigException;

    /**
     * Saves/updates database configuration to the {@link DefaultDravevanConfigFile}
     *
     * @param config the database configuration to be saved/updated to the {@link DefaultDravevanConfigFile}
     */
    void saveDatabaseConfig(AbstractDatabaseConfig config) throws ConfigFileException;

    /**
     * Fetches the license key from the {@link DefaultDravevanConfigFile}
     *
     * @return the license key from the {@link DefaultDravevanConfigFile} or null if not present
     */
    String getLicenseKey();

    /**
     * Saves/updates license key in the {@link DefaultDravevanConfigFile}
     *
     * @param licenseKey the license key to be saved/updated in the {@link DefaultDravevanConfigFile}
     */
    void saveLicenseKey(String licenseKey) throws ConfigFileException;

    /**
     * Fetches the Core connection server port from the {@link DefaultDravevanConfigFile}
     *
     * @return the Core connection server port from the {@link DefaultDravevanConfigFile} or null if not present
     */
    Integer getTcpServerPort() throws ConfigFileException;

    /**
     * Saves/updates the Core connection server port to the {@link DefaultDravevanConfigFile}
     *
     * @param port the port
     */
    void saveTcpServerPort(int port) throws ConfigFileException;
}
