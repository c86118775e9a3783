package net.dravevan.data.database.config;

/**
 * The in-memory HSQL database that backs the first EntityManagerFactory, before the configured
 * database is connected.
 */
public class InMemoryHsqlConfig extends HsqlConfig {

    private static final String DATABASE_NAME = "dravevan";

    public InMemoryHsqlConfig() {
        super(DATABASE_NAME, "");
    }

    @Override
    public String getUrl() {
        return "jdbc:hsqldb:mem:" + getPath();
    }

    @Override
    public String toString() {
        return "InMemoryHsqlConfig{}";
    }
}
