/*
 * Owns the application's single live database connection and lets it be swapped at runtime.
 * connect builds a Hikari pool, hands it with Hibernate properties to the shared entity manager
 * factory bean, re-initializes that bean and the JPA transaction manager, then publishes a change
 * event; disconnect and destroy tear the factory and pool down. A connected flag that changes only
 * on real transitions drives reachability events. Schema updates and connection tests use
 * short-lived single-connection data sources kept apart from the pool, and HSQL databases get
 * CHECKPOINT commands.
 */
package net.dravevan.data.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.database.config.DatabaseType;
import net.dravevan.data.database.event.DatabaseReachabilityEvent;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.system.GroupEntity;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE)
@Builder
public class DatabaseImpl extends AbstractDatabaseUpdateSupport implements Database, DisposableBean {

	/**
	 * connect holds this monitor for its whole body, so two connect calls cannot interleave
	 * closing the old factory and building the new one.
	 */
	private final Object $lock = new Object[0];

	@Getter
	private final AtomicBoolean connected = new AtomicBoolean(true);

	@NotNull
	private final ApplicationContext appContext;
	@NotNull
	private final DatabaseProperties databaseProperties;
	@NotNull
	private final ExceptionTranslator exceptionTranslator;
	@NotNull
	private final JpaTransactionManager jpaTransactionManager;
	@NotNull
	private final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean;
	@NotNull
	private final RepositoryProvider repoProvider;

	/**
	 * Null when no database is in use. connect sets it only after the factory and transaction
	 * manager initialize, and a failed connect or a disconnect clears it.
	 */
	@Getter
	private AbstractDatabaseConfig databaseConfig;

	/**
	 * Pool from the last successful connect; runHsqlCheckpoint and destroy use it only while
	 * databaseConfig is also set.
	 */
	@Getter
	private HikariDataSource dataSource;

	@Override
	public boolean isConnected() {
		return connected.get();
	}

	@Override
	public void setConnected(boolean connected) {
		if (connected) {
			// compareAndSet lets exactly one caller win each transition. For example, a
			// true-to-false change publishes one DatabaseReachabilityEvent(false), and repeated
			// false calls publish none.
			if (this.connected.compareAndSet(false, true)) {
				log.debug("Database connected. '{}'", databaseConfig);

				appContext.publishEvent(new DatabaseReachabilityEvent(true));
			}
		} else {
			if (this.connected.compareAndSet(true, false)) {
				log.debug("Database disconnected. '{}'", databaseConfig);

				appContext.publishEvent(new DatabaseReachabilityEvent(false));
			}
		}
	}

	@Override
	public void testDatabaseConnection(final AbstractDatabaseConfig config) throws DatabaseException {
		log.debug("Creating test connection to '{}'", config.getUrl());
		// A standalone unpooled connection rather than the live pool, so testing a candidate
		// config leaves the current connection alone. destroy in finally closes it whether or not
		// it opened.
		SingleConnectionDataSource dataSource = new SingleConnectionDataSource(config.getUrl(), config.getUser(), config.getPassword(), false);
		try {
			DataSourceUtils.getConnection(dataSource);
		} catch (CannotGetJdbcConnectionException e) {
			log.debug("Unable to create connection", e);
			throw new DatabaseException(e, exceptionTranslator.translate(e, config.getType()));
		} finally {
			dataSource.destroy();
		}
	}

	@Override
	public void testCurrentDatabaseConnection() throws DatabaseException {
		if (databaseConfig == null) {
			throw new DatabaseException(ApplicationName.VALUE + " is not connected to any database!");
		}
		// The outcome also refreshes the connected flag: a failure sets it false before
		// rethrowing, and a success sets it true.
		try{
			testDatabaseConnection(databaseConfig);
		} catch (DatabaseException ex) {
			setConnected(false);
			throw ex;
		}
		setConnected(true);
	}

	@Override
	public void connect(final AbstractDatabaseConfig databaseConfig) throws DatabaseException {
		synchronized ($lock) {
			log.debug("Connecting to '{}' database '{}'", databaseConfig.getType(), databaseConfig.getUrl());

			// check if the databaseConfig is same as current
			if (databaseConfig.equals(this.databaseConfig)) {
				runHsqlCheckpoint();
				log.debug("Currently connected to the same database");
				return;
			}

			EntityManagerFactory entityManagerFactory = entityManagerFactoryBean.getObject();

			if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
				// Passing false keeps the connected flag untouched, so switching databases emits
				// no disconnect event in between.
				disconnect(false);
			}

			// Built outside the try, so an error while creating the pool is not translated into
			// DatabaseException, and by then the previous connection is already closed.
			HikariDataSource dataSource = createDataSource(databaseConfig);

			log.debug("Preparing for new database connection");
			try {
				entityManagerFactoryBean.setJpaProperties(getAdditionalProperties(databaseConfig));
				entityManagerFactoryBean.setDataSource(dataSource);
				// The factory is rebuilt first with the new properties and pool, and the
				// transaction manager is re-initialized after it.
				entityManagerFactoryBean.afterPropertiesSet();
				jpaTransactionManager.afterPropertiesSet();
				this.databaseConfig = databaseConfig;
				this.dataSource = dataSource;
				setConnected(true);
				log.debug("Connecting successful");
			} catch (PersistenceException e) {
				log.warn("Connection failed", e);
				// Clearing the config and closing the new pool leaves the object disconnected; the
				// translated code uses the requested database type.
				this.databaseConfig = null;
				setConnected(false);
				closeEntityManagerAndDataSource();
				throw new DatabaseException(e, exceptionTranslator.translate(e, databaseConfig.getType()));
			}
			runHsqlCheckpoint();
			appContext.publishEvent(new DatabaseChangedEvent(this, databaseConfig.getType()));
		}
	}

	@Override
	public void runHsqlCheckpoint() {
		if (databaseConfig != null && DatabaseType.HSQL.equals(databaseConfig.getType())) {
			if (dataSource == null) {
				return;
			}
			log.info("Executing CHECKPOINT command for HSQL database");
			executeJdbcTemplateCommand("CHECKPOINT");
		}
	}

	/**
	 * Shared by connect and the public disconnect; updateState decides whether the flag changes
	 * and a reachability event is published.
	 */
	private void disconnect(final boolean updateState) {
		log.debug("Closing current database connection");
		closeEntityManagerAndDataSource();
		log.debug("Current database connection closed");
		databaseConfig = null;
		if (updateState) {
			setConnected(false);
		}
	}

	@Override
	public void disconnect() {
		disconnect(true);
	}

	private void closeEntityManagerAndDataSource() {
		try {
			// The pool is read before destroy so it can still be closed afterwards. Every
			// exception, including a failed cast, is swallowed, so teardown never throws.
			HikariDataSource currentDataSource = (HikariDataSource) entityManagerFactoryBean.getDataSource();
			entityManagerFactoryBean.destroy();
			if (currentDataSource != null) {
				currentDataSource.close();
			}
		} catch (Exception e) {
			// close silently
		}
	}

	@Override
	public void update(final AbstractDatabaseConfig databaseConfig) throws DatabaseException {
		log.debug("Updating database schema");
		SingleConnectionDataSource dataSource = new SingleConnectionDataSource(databaseConfig.getUrl(), databaseConfig.getUser(), databaseConfig.getPassword(), false);
		try {
			super.update(dataSource, databaseConfig.getType());
		} catch (CannotGetJdbcConnectionException e) {
			log.debug("Unable to get connection", e);
			throw new DatabaseException(e, exceptionTranslator.translate(e, databaseConfig.getType()));
		} finally {
			dataSource.destroy();
		}
	}

	@Override
	@Transactional(readOnly = true, rollbackFor = DatabaseException.class)
	public void validateEncryptionKey(final String encryptionKey) throws DatabaseException {
		// Only the key's length reaches the log; a null key fails here with NullPointerException.
		log.debug("Database encryption key - {} characters", encryptionKey.length());

		GroupEntity group;
		try {
			// Reads the oldest group inside the read-only transaction, and any DataAccessException
			// is translated with no database type. An empty table is only logged and returns
			// normally, the same as finding a group.
			group = repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();
		} catch (DataAccessException e) {
			log.error("Database encryption validation fails", e);
			throw new DatabaseException(e, exceptionTranslator.translate(e, null));
		}

		if (group == null) {
			log.debug("Unable to validate database encryption key, no group record found");
		} else {
			log.debug("Database encryption key is valid");
		}
	}

	/**
	 * The dialect comes from the config; every other Hibernate setting is copied as a string from
	 * DatabaseProperties.
	 */
	private Properties getAdditionalProperties(final AbstractDatabaseConfig config) {
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", config.getDialect());
		properties.setProperty("hibernate.hbm2ddl.auto", databaseProperties.getDdlAuto());
		properties.setProperty("hibernate.show_sql", databaseProperties.getShowSql());
		properties.setProperty("hibernate.format_sql", databaseProperties.getFormatSql());
		properties.setProperty("hibernate.use_sql_comments", databaseProperties.getUseSqlComments());
		properties.setProperty("hibernate.generate_statistics", databaseProperties.getGenerateStatistics());
		properties.setProperty("hibernate.discriminator.ignore_explicit_for_joined", databaseProperties.getIgnoreExplicitForJoinedDiscriminator());
		return properties;
	}

	private HikariDataSource createDataSource(final AbstractDatabaseConfig databaseConfig) {
		HikariConfig hikariConfig = new HikariConfig();
		hikariConfig.setJdbcUrl(databaseConfig.getUrl());
		hikariConfig.setUsername(databaseConfig.getUser());
		hikariConfig.setPassword(databaseConfig.getPassword());
		hikariConfig.setRegisterMbeans(databaseProperties.isJmxEnabled());

		hikariConfig.setMinimumIdle(databaseProperties.getPoolMinIdle());
		hikariConfig.setMaximumPoolSize(databaseProperties.getPoolMaxSize());

		// prepared statement cache settings of the JDBC driver
		hikariConfig.addDataSourceProperty("cachePrepStmts", databaseProperties.isCachePrepStmts());
		hikariConfig.addDataSourceProperty("prepStmtCacheSize", databaseProperties.getPrepStmtCacheSize());
		hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", databaseProperties.getPrepStmtCacheSqlLimit());
		// Timeouts go straight to Hikari setters, which read them as milliseconds.
		hikariConfig.setConnectionTimeout(databaseProperties.getConnectionTimeout());
		hikariConfig.setValidationTimeout(databaseProperties.getValidationTimeout());
		hikariConfig.setInitializationFailTimeout(databaseProperties.getInitializationFailTimeout());
		hikariConfig.setIdleTimeout(databaseProperties.getIdleTimeout());
		hikariConfig.setKeepaliveTime(databaseProperties.getKeepaliveTime());
		hikariConfig.setMaxLifetime(databaseProperties.getMaxLifetime());

		HikariDataSource dataSource = new HikariDataSource(hikariConfig);

		if (DatabaseType.POSTGRESQL.equals(databaseConfig.getType())) {
			// Sets a JVM-wide system property, which stays set after a later switch to another
			// database type.
			System.setProperty("hibernate.jdbc.use_streams_for_binary", "false");
		}
		return dataSource;
	}

	// compacts and shuts down an HSQL database when the bean is destroyed
	@Override
	public void destroy() {
		// CHECKPOINT DEFRAG runs before SHUTDOWN COMPACT, which closes the database, and the pool
		// is closed last; other database types go straight to the close.
		if (Objects.nonNull(dataSource) && Objects.nonNull(databaseConfig) && DatabaseType.HSQL.equals(databaseConfig.getType())) {
			log.info("Executing CHECKPOINT DEFRAG command for HSQL database.");
			executeJdbcTemplateCommand("CHECKPOINT DEFRAG");
			log.info("Executing SHUTDOWN COMPACT command for HSQL database.");
			executeJdbcTemplateCommand("SHUTDOWN COMPACT");
		}
		closeEntityManagerAndDataSource();
	}

	private void executeJdbcTemplateCommand(String command) {
		// Builds a new JdbcTemplate over the current pool on each call; errors from execute
		// propagate to the caller.
		new JdbcTemplate(dataSource).execute(command);
	}

}
