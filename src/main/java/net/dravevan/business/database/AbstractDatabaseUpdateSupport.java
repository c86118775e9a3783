/*
 * Runs Liquibase schema migrations on demand rather than at Spring bean start-up. The update call
 * picks the master change log for the database type and takes a connection. It then sets the
 * global lock wait and change-log parameters, creates Liquibase on that connection with an exec
 * listener attached, and runs the update. Any failure inside that sequence is wrapped as a
 * DatabaseException carrying DB_UPDATE_FAILURE. The connection is then released through Liquibase
 * if it was created, or directly otherwise.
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

import net.dravevan.data.database.LiquibaseChangeExecListenerImpl;
import net.dravevan.database.DatabaseType;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

abstract class AbstractDatabaseUpdateSupport extends SpringLiquibase {

    private static final Logger log = LoggerFactory.getLogger(AbstractDatabaseUpdateSupport.class);

    /**
     * One master change log per supported database type, chosen by setChangeLog(DatabaseType).
     */
    private static final String HSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/hsql/db.changelog-master-hsql.xml";
    private static final String MYSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/mysql/db.changelog-master-mysql.xml";
    private static final String POSTGRESQL_CHANGE_LOG_FILE = "classpath:/db/changelog/postgresql/db.changelog-master-postgresql.xml";

    /**
     * SpringLiquibase runs the update here during bean initialisation; leaving this empty defers
     * migration to an explicit update call.
     */
    @Override
    public void afterPropertiesSet() throws LiquibaseException {
        // do not run the update when Spring initializes the bean
    }

    protected void update(DataSource dataSource, DatabaseType type, final DatabaseProperties databaseProperties) throws DatabaseException, CannotGetJdbcConnectionException {

        // Runs before a connection is taken, so an unsupported type throws
        // UnsupportedOperationException unwrapped and with nothing to release.
        this.setChangeLog(type);
        Liquibase liquibase = null;
        // Taken outside the try, so a CannotGetJdbcConnectionException propagates as is rather
        // than becoming a DatabaseException.
        Connection connection = DataSourceUtils.getConnection(dataSource);
        try {
            configureLiquibase(databaseProperties);
            liquibase = createLiquibase(connection);
            liquibase.setChangeExecListener(new LiquibaseChangeExecListenerImpl(dataSource));

            performUpdate(liquibase);
            log.debug("Database updated");
        } catch (Exception e) {
            log.debug("Database update failed", e);
            throw new DatabaseException(e, ErrorCode.DB_UPDATE_FAILURE);
        } finally {
            // Closing Liquibase is left to release the connection it was created on; if
            // configuration or creation failed first, the connection is handed back to the data
            // source here.
            if (liquibase != null) {
                try {
                    liquibase.close();
                } catch (LiquibaseException e) {
                } // nothing can be done about a failed close
            } else {
                DataSourceUtils.releaseConnection(connection, dataSource);
            }
        }
    }

    private void configureLiquibase(final DatabaseProperties databaseProperties) {
        // This is the process-wide Liquibase configuration, so the setting affects every Liquibase
        // run in the JVM, not only this bean.
        GlobalConfiguration configuration = LiquibaseConfiguration.getInstance().getConfiguration(GlobalConfiguration.class);

        log.trace("Setting database changeLog lock wait time to 1 min");
        // The value is in minutes, as the trace message says: 1 means waiting up to one minute for
        // the change-log lock.
        configuration.setDatabaseChangeLogLockWaitTime(1L);

        // Replaces any earlier parameter map; the change logs can reference backup-expiration-days
        // by name.
        Map<String, String> parameters = new HashMap<>(1);
        parameters.put("backup-expiration-days", "-1");
        this.setChangeLogParameters(parameters);
    }

    /**
     * Overloads the inherited setChangeLog(String); any enum value without a case throws, and a
     * null type fails in the switch with NullPointerException.
     */
    private void setChangeLog(DatabaseType type) {
        switch (type) {
            case HSQL:
                setChangeLog(HSQL_CHANGE_LOG_FILE);
                break;
            case MYSQL:
                setChangeLog(MYSQL_CHANGE_LOG_FILE);
                break;
            case POSTGRESQL:
                setChangeLog(POSTGRESQL_CHANGE_LOG_FILE);
                break;
            default: {
                throw new UnsupportedOperationException("Unsupported operation for value: " + type);
            }
        }
    }

}
