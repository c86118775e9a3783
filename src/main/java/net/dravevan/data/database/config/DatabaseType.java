package net.dravevan.data.database.config;

public enum DatabaseType {
    /**
     * HSQLDB embedded in-memory database
     */
    HSQL,

    /**
     * MySQL database
     */
    MYSQL,

    /**
     * PostgreSQL database
     */
    POSTGRESQL,

    /**
     * MSSQL database
     */
    MSSQL
}
