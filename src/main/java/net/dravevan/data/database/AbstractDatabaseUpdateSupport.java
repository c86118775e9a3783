/*
 * Runs Liquibase schema migrations on demand for a chosen database type, not when the Spring bean
 * is created. A subclass calls update with a data source and a type. update picks the matching
 * master changelog, takes a connection, adjusts the global Liquibase settings and changelog
 * parameters, and builds a Liquibase instance with a change listener. It then runs the update and
 * closes the instance, and failures raised during the run surface as DatabaseException with the
 * update-failure code.
 */
package net.dravevan.data.database;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.configuration.GlobalConfiguration;
import liquibase.configuration.LiquibaseConfiguration;
import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.config.DatabaseType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceUtils;

public abstract class AbstractDatabaseUpdateSupport extends SpringLiquibase {

	private static final Logger log = LoggerFactory.getLogger(AbstractDatabaseUpdateSupport.class);

	public static final String HSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/hsql/db.changelog-master-hsql.xml";
	public static final String MYSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/mysql/db.changelog-master-mysql.xml";
	public static final String POSTGRESQL_CHANGE_LOG_FILE = "classpath:/db/changelog/postgresql/db.changelog-master-postgresql.xml";
	public static final String MSSQL_CHANGE_LOG_FILE = "classpath:/db/changelog/mssql/db.changelog-master-mssql.xml";

	@Override
	public void afterPropertiesSet() throws LiquibaseException {
		// prevent the logic that executes immediately after bean initialization
	}

	/**
	 * The changelog is chosen and the connection taken before the try. An unsupported type, a null
	 * type at the switch, or a failure to get a connection therefore propagates unwrapped, while
	 * every exception after that point becomes a DatabaseException.
	 */
	protected void update(final DataSource dataSource, final DatabaseType type) throws DatabaseException, CannotGetJdbcConnectionException {
		setChangeLog(type);
		Liquibase liquibase = null;
		Connection connection = DataSourceUtils.getConnection(dataSource);
		try {
			configureLiquibase();

			liquibase = createLiquibase(connection);

			liquibase.setChangeExecListener(new LiquibaseChangeExecListenerImpl(dataSource));

			performUpdate(liquibase);
			log.debug("Database updated");
		} catch (Exception e) {
			log.debug("Database update failed", e);
			throw new DatabaseException(e, ErrorCode.DB_UPDATE_FAILURE);
		} finally {
			// The connection is released directly only when no Liquibase instance was created.
			// Otherwise only liquibase.close runs here, and any failure it raises is ignored.
			if (liquibase != null) {
				try {
					liquibase.close();
				} catch (LiquibaseException e) {
					// just close and ignore
				}
			} else {
				DataSourceUtils.releaseConnection(connection, dataSource);
			}
		}
	}

	private void configureLiquibase() {
		// Writes to the process-wide Liquibase configuration, so this lock wait setting applies to
		// every Liquibase run in the JVM, not just this one.
		GlobalConfiguration configuration = LiquibaseConfiguration.getInstance().getConfiguration(GlobalConfiguration.class);

		log.trace("Setting database changeLog lock wait time to 1 min");
		configuration.setDatabaseChangeLogLockWaitTime(1L);

		Map<String, String> parameters = new HashMap<>(1);
		parameters.put("backup-expiration-days", "-1");
		// The parameters are set before createLiquibase builds the instance that uses them.
		setChangeLogParameters(parameters);
	}

	private void setChangeLog(final DatabaseType type) {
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
		case MSSQL:
			setChangeLog(MSSQL_CHANGE_LOG_FILE);
			break;
		default:
			throw new UnsupportedOperationException("Unsupported operation for value: " + type);
		}
	}

}
