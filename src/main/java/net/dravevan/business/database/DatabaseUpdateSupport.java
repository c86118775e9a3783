/*
 * Runs Liquibase schema updates on demand rather than at bean initialization. Subclasses call
 * update(), which picks the change log for the database type and sets a one-minute lock wait and a
 * changelog parameter. It then builds a Liquibase instance on a Spring-managed connection,
 * attaches a change listener and runs the update. Any failure inside the update is wrapped in a
 * DatabaseException, and afterwards either the Liquibase instance is closed or the connection is
 * released.
 */
package net.dravevan.business.database;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.configuration.GlobalConfiguration;
import liquibase.configuration.LiquibaseConfiguration;
import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;

import net.dravevan.database.DatabaseType;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

abstract class DatabaseUpdateSupport extends SpringLiquibase {

    private static final Logger log = LoggerFactory.getLogger(DatabaseUpdateSupport.class);

    private static final String HSQL_CHANGE_LOG_FILE =
        "classpath:/db/changelog/hsql/db.changelog-master-hsql.xml";

    private static final String MYSQL_CHANGE_LOG_FILE =
        "classpath:/db/changelog/mysql/db.changelog-master-mysql.xml";

    private static final String POSTGRESQL_CHANGE_LOG_FILE =
        "classpath:/db/changelog/postgresql/db.changelog-master-postgresql.xml";

    @Override
    public void afterPropertiesSet() throws LiquibaseException {
        // Intentionally blank, the update is run explicitly via update()
    }

    protected void update(DataSource dataSource, DatabaseType databaseType, DatabaseProperties databaseProperties) throws DatabaseException, CannotGetJdbcConnectionException {
        setChangeLog(databaseType);

        Liquibase liquibase = null;
        // Obtained outside the try, so a CannotGetJdbcConnectionException reaches the caller
        // unwrapped and there is nothing to release.
        Connection connection = DataSourceUtils.getConnection(dataSource);

        try {

            // Must run before createLiquibase, which builds the Liquibase instance from the change
            // log and parameters set on this bean.
            configureLiquibase(databaseProperties);

            liquibase = createLiquibase(connection);

            liquibase.setChangeExecListener(new LiquibaseChangeExecListenerImpl(dataSource));

            performUpdate(liquibase);
            log.debug("Database updated");
        } catch (Exception e) {
            log.debug("Database update failed", e);
            // Every failure from configuration through the update, including one in
            // createLiquibase, surfaces as DB_UPDATE_FAILURE with the cause kept.
            throw new DatabaseException(e, ErrorCode.DB_UPDATE_FAILURE);
        } finally {
            // Still null if the failure came before or during createLiquibase, so only the
            // connection needs to be released.
            if (liquibase != null) {
                try {
                    liquibase.close();
                } catch (LiquibaseException e) {
                    // That's OK, we tried to close what we could
                }
            } else {
                DataSourceUtils.releaseConnection(connection, dataSource);
            }
        }
    }

    private void configureLiquibase(DatabaseProperties databaseProperties) {
        // GlobalConfiguration is a process-wide singleton, so the lock wait set here applies to
        // every Liquibase run in the JVM, not only to this bean.
        GlobalConfiguration configuration = LiquibaseConfiguration.getInstance().getConfiguration(GlobalConfiguration.class);

        log.trace("Setting database changeLog lock wait time to 1 min");
        configuration.setDatabaseChangeLogLockWaitTime(1L);

        Map<String, String> parameters = new HashMap<>(1);
        // The value is the string "-1", and changelogs can reference it by this name.
        parameters.put("backup-expiration-days", String.valueOf(-1));
        setChangeLogParameters(parameters);
    }

    private void setChangeLog(DatabaseType databaseType) {
        // There is no default branch, so a type not listed keeps whatever change log was set
        // before.
        switch (databaseType) {
            case HSQL:
                setChangeLog(HSQL_CHANGE_LOG_FILE);
                break;
            case MYSQL:
                setChangeLog(MYSQL_CHANGE_LOG_FILE);
                break;
            case POSTGRESQL:
                setChangeLog(POSTGRESQL_CHANGE_LOG_FILE);
                break;
        }
    }
}
