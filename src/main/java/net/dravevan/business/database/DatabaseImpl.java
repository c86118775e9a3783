/*
 * Keeps the application's single live database connection: connect builds a HikariCP pool, hands
 * it with Hibernate settings to the shared JPA entity manager factory bean and re-initialises the
 * transaction manager, while disconnect and destroy tear that pair down again. A connected flag
 * tracks reachability and publishes a DatabaseReachabilityEvent only when it flips, so repeated
 * reports of the same state stay silent. Connection tests and schema updates use a throwaway
 * single-connection data source instead of the pool, so they can run against a configuration that
 * is not the current one. HSQL databases also get a CHECKPOINT after connecting and a compacting
 * shutdown when the bean is destroyed.
 */
package net.dravevan.business.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceException;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.business.database.event.DatabaseReachabilityEvent;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.database.DatabaseType;
import net.dravevan.schema.Group;
import net.dravevan.unsorted.ApplicationName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

/**
 * Holding database connection state and database layer details like repositories and datasource.
 */
public class DatabaseImpl extends AbstractDatabaseUpdateSupport implements Database, DisposableBean {
    
    private final static Logger log = LoggerFactory.getLogger(DatabaseImpl.class);
    
    /**
     * Monitor for connect, so two concurrent connects cannot interleave the tear-down and rebuild
     * of the entity manager factory; the other methods do not take it.
     */
    private final Object lock = new Object[0];
    
    /**
     * Starts true, so the first reported failure publishes a disconnected event, while a first
     * successful connect publishes nothing because the flag is already true.
     */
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
     * Config of the current connection; null after disconnect or a failed connect, which
     * testCurrentDatabaseConnection reports as not connected and runHsqlCheckpoint and destroy
     * treat as nothing to do.
     */
    @Getter
    private AbstractDatabaseConfig databaseConfig;
    @Getter
    private HikariDataSource dataSource;
    
    @Override
    public boolean isConnected() {
        return connected.get();
    }
    
    /**
     * compareAndSet lets only the thread that actually changes the flag publish an event, e.g. the
     * calls true, false, false in that order publish exactly one disconnected event.
     */
    @Override
    public void setConnected(boolean connected) {
        if (connected) {
            if (this.connected.compareAndSet(false, true)) {
                log.debug("Database connected. '{}'", this.databaseConfig);
                appContext.publishEvent(new DatabaseReachabilityEvent(true));
            }
        } else {
            if (this.connected.compareAndSet(true, false)) {
                log.debug("Database disconnected. '{}'", this.databaseConfig);
                appContext.publishEvent(new DatabaseReachabilityEvent(false));
            }
        }
    }
    
    /**
     * Proves only that a connection can be opened, without running any SQL; failure is translated
     * for the config's own type, and the pool and reachability flag are not touched.
     */
    @Override
    public void testDatabaseConnection(final AbstractDatabaseConfig config) throws DatabaseException {
        log.debug("Creating test connection to '{}'", config.getUrl());
        
        final SingleConnectionDataSource dataSource =
                new SingleConnectionDataSource(config.getUrl(), config.getUser(), config.getPassword(), false);
        
        try {
            DataSourceUtils.getConnection(dataSource);
        } catch (CannotGetJdbcConnectionException e) {
            log.debug("Unable to create connection", e);
            
            throw new DatabaseException(e, exceptionTranslator.translate(e, config.getType()));
        } finally {
            // Destroying the single-connection data source closes the connection it opened, on
            // success and failure alike.
            dataSource.destroy();
        }
    }
    
    /**
     * Unlike testDatabaseConnection, the outcome also updates the reachability flag, firing an
     * event if the state changes.
     */
    @Override
    public void testCurrentDatabaseConnection() throws DatabaseException {
        if (databaseConfig == null) {
            throw new DatabaseException(ApplicationName.VALUE + " is not connected to any database!");
        }
        
        try {
            testDatabaseConnection(this.databaseConfig);
            setConnected(true);
        } catch (DatabaseException ex) {
            setConnected(false);
            throw ex;
        }
    }
    
    /**
     * Steps run under the lock in a fixed order: return if the config is unchanged, close the old
     * factory and pool, build a new pool, rebuild the factory on it, then the transaction manager,
     * and only then record the config and pool.
     */
    @Override
    public void connect(final AbstractDatabaseConfig databaseConfig) throws DatabaseException {
        synchronized (this.lock) {
            log.debug("Connecting to '{}' database '{}'", databaseConfig.getType(), databaseConfig.getUrl());
            
            // Relies on the config's equals; an equal config keeps the existing pool and factory
            // and only runs the HSQL checkpoint.
            if (databaseConfig.equals(this.databaseConfig)) {
                runHsqlCheckpoint();
                log.debug("Currently connected to the same database");
                return;
            }
            
            // close any previous connections
            final EntityManagerFactory entityManagerFactory = entityManagerFactoryBean.getObject();
            // disconnect(false) leaves the flag unchanged, so switching databases does not emit a
            // disconnected-then-connected pair of events.
            if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
                disconnect(false);
            }
            
            final HikariDataSource dataSource = createDataSource(databaseConfig);
            
            // try to create a new connection
            log.debug("Preparing for new database connection");
            try {
                this.entityManagerFactoryBean.setJpaProperties(getAdditionalProperties(databaseConfig));
                this.entityManagerFactoryBean.setDataSource(dataSource);
                // afterPropertiesSet builds the factory from the properties and data source just
                // set; the transaction manager is re-initialised after it so it picks up the new
                // factory.
                this.entityManagerFactoryBean.afterPropertiesSet();
                this.jpaTransactionManager.afterPropertiesSet();
                this.databaseConfig = databaseConfig;
                this.dataSource = dataSource;
                this.setConnected(true);
                log.debug("Connecting successful");
            } catch (final PersistenceException e) {
                log.warn("Connection failed", e);
                this.databaseConfig = null;
                this.setConnected(false);
                
                closeEntityManagerAndDataSource();
                
                throw new DatabaseException(e, exceptionTranslator.translate(e, databaseConfig.getType()));
            }
            // Runs only after the new config and pool are recorded, since the checkpoint reads
            // both fields.
            runHsqlCheckpoint();
        }
    }
    
    @Override
    public void runHsqlCheckpoint() {
        if (databaseConfig != null && DatabaseType.HSQL.equals(databaseConfig.getType()) && dataSource != null) {
            log.info("Executing CHECKPOINT command for HSQL database");
            executeJdbcTemplateCommand("CHECKPOINT");
        }
    }
    
    /**
     * With updateState false the reachability flag and its event are left alone; connect uses this
     * while switching databases.
     */
    private void disconnect(final boolean updateState) {
        log.debug("Closing current database connection");
        closeEntityManagerAndDataSource();
        log.debug("Current database connection closed");
        this.databaseConfig = null;
        if (updateState) {
            this.setConnected(false);
        }
    }
    
    @Override
    public void disconnect() {
        disconnect(true);
    }
    
    /**
     * Reads the data source from the factory bean before destroying the bean, then closes that
     * pool; any exception is discarded, so callers on failure paths still throw their own.
     */
    private void closeEntityManagerAndDataSource() {
        try {
            final HikariDataSource currentDataSource = (HikariDataSource) this.entityManagerFactoryBean.getDataSource();
            this.entityManagerFactoryBean.destroy();
            if (currentDataSource != null) {
                currentDataSource.close();
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Schema update runs on its own single connection for the given config, independent of the
     * current pool; only connection failures are translated, other exceptions from the update
     * propagate unchanged.
     */
    @Override
    public void update(final AbstractDatabaseConfig databaseConfig) throws DatabaseException {
        log.debug("Updating database schema");
        
        final SingleConnectionDataSource dataSource =
                new SingleConnectionDataSource(databaseConfig.getUrl(), databaseConfig.getUser(), databaseConfig.getPassword(),
                        false);
        
        try {
            super.update(dataSource, databaseConfig.getType(), databaseProperties);
        } catch (CannotGetJdbcConnectionException e) {
            log.debug("Unable to get connection", e);
            
            throw new DatabaseException(e, exceptionTranslator.translate(e, databaseConfig.getType()));
        } finally {
            dataSource.destroy();
        }
        
    }
    
    /**
     * Runs in a read-only transaction; the key itself is not used here beyond logging its length.
     */
    @Override
    @Transactional(readOnly = true, rollbackFor = DatabaseException.class)
    public void validateEncryptionKey(final String encryptionKey) throws DatabaseException {
        log.debug("Database encryption key - {} characters", encryptionKey.length());
        
        final Group group;
        try {
            // Reads the earliest-created group; any data access failure becomes a
            // DatabaseException translated with no database type.
            group = repoProvider.lookup(GroupRepository.class).findFirstByOrderByCreateTimeAsc();
        } catch (DataAccessException e) {
            log.error("Database encryption validation fails", e);
            throw new DatabaseException(e, exceptionTranslator.translate(e, null));
        }
        
        // An empty table does not count as a failure: the method returns normally either way.
        if (group == null) {
            log.debug("Unable to validate database encryption key, no group record found");
        } else {
            log.debug("Database encryption key is valid");
        }
    }
    
    /**
     * Properties extends Hashtable, so setProperty throws NullPointerException for a null value;
     * every string setting read here must be set before connecting.
     */
    private Properties getAdditionalProperties(final AbstractDatabaseConfig config) {
        final Properties properties = new Properties();
        properties.setProperty("hibernate.dialect", config.getDialect());
        properties.setProperty("hibernate.hbm2ddl.auto", this.databaseProperties.getDdlAuto());
        properties.setProperty("hibernate.show_sql", this.databaseProperties.getShowSql());
        properties.setProperty("hibernate.format_sql", this.databaseProperties.getFormatSql());
        properties.setProperty("hibernate.use_sql_comments", this.databaseProperties.getUseSqlComments());
        properties.setProperty("hibernate.generate_statistics", this.databaseProperties.getGenerateStatistics());
        
        properties.setProperty("hibernate.discriminator.ignore_explicit_for_joined",
                this.databaseProperties.getIgnoreExplicitForJoinedDiscriminator());
        
        return properties;
    }
    
    private HikariDataSource createDataSource(final AbstractDatabaseConfig databaseConfig) {
        final HikariConfig hikariConfig = new HikariConfig();
        
        hikariConfig.setJdbcUrl(databaseConfig.getUrl());
        hikariConfig.setUsername(databaseConfig.getUser());
        hikariConfig.setPassword(databaseConfig.getPassword());
        
        hikariConfig.setRegisterMbeans(this.databaseProperties.isJmxEnabled());
        
        hikariConfig.setMinimumIdle(this.databaseProperties.getPoolMinIdle());
        hikariConfig.setMaximumPoolSize(this.databaseProperties.getPoolMaxSize());
        // prepared statement caching for the JDBC driver
        hikariConfig.addDataSourceProperty("cachePrepStmts", this.databaseProperties.isCachePrepStmts());
        hikariConfig.addDataSourceProperty("prepStmtCacheSize", this.databaseProperties.getPrepStmtCacheSize());
        hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", this.databaseProperties.getPrepStmtCacheSqlLimit());
        
        // HikariCP reads these durations in milliseconds, e.g. a connectionTimeout of 30000 waits
        // up to 30 seconds for a pooled connection.
        hikariConfig.setConnectionTimeout(this.databaseProperties.getConnectionTimeout());
        hikariConfig.setValidationTimeout(this.databaseProperties.getValidationTimeout());
        hikariConfig.setInitializationFailTimeout(this.databaseProperties.getInitializationFailTimeout());
        hikariConfig.setIdleTimeout(this.databaseProperties.getIdleTimeout());
        hikariConfig.setKeepaliveTime(this.databaseProperties.getKeepaliveTime());
        hikariConfig.setMaxLifetime(this.databaseProperties.getMaxLifetime());
        
        // Constructing HikariDataSource from a config starts the pool right away, so connection
        // attempts begin here, before the entity manager factory is built.
        final HikariDataSource dataSource = new HikariDataSource(hikariConfig);
        
        // Sets a JVM-wide system property rather than a per-connection setting, so it stays in
        // effect for later connects to other database types.
        if (DatabaseType.POSTGRESQL.equals(databaseConfig.getType())) {
            // binary data is not read through streams on PostgreSQL
            System.setProperty("hibernate.jdbc.use_streams_for_binary", "false");
        }
        
        return dataSource;
    }
    
    /**
     * Spring calls this on shutdown. The HSQL commands run first because they need the still-open
     * pool; SHUTDOWN COMPACT ends the HSQL database, after which the factory and pool are closed.
     */
    @Override
    public void destroy() {
        if (Objects.nonNull(dataSource) && Objects.nonNull(databaseConfig) && DatabaseType.HSQL.equals(databaseConfig.getType())) {
            log.info("Executing CHECKPOINT DEFRAG command for HSQL database.");
            executeJdbcTemplateCommand("CHECKPOINT DEFRAG");
            log.info("Executing SHUTDOWN COMPACT command for HSQL database.");
            executeJdbcTemplateCommand("SHUTDOWN COMPACT");
        }
        closeEntityManagerAndDataSource();
    }
    
    /**
     * Uses the dataSource field, not the factory bean's data source; both callers check that the
     * field and config are set before calling.
     */
    private void executeJdbcTemplateCommand(final String command) {
        new JdbcTemplate(dataSource).execute(command);
    }
    
    /**
     * Builder-only constructor; a config and data source may be passed in, so destroy and
     * runHsqlCheckpoint can act before any connect, while the reachability flag still starts true.
     */
    @Builder
    DatabaseImpl(final ApplicationContext appContext,
                 final DatabaseProperties databaseProperties,
                 final ExceptionTranslator exceptionTranslator,
                 final JpaTransactionManager jpaTransactionManager,
                 final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean,
                 final RepositoryProvider repoProvider,
                 final AbstractDatabaseConfig databaseConfig,
                 final HikariDataSource dataSource) {
        this.appContext = appContext;
        this.databaseProperties = databaseProperties;
        this.exceptionTranslator = exceptionTranslator;
        this.jpaTransactionManager = jpaTransactionManager;
        this.entityManagerFactoryBean = entityManagerFactoryBean;
        this.repoProvider = repoProvider;
        this.databaseConfig = databaseConfig;
        this.dataSource = dataSource;
    }
    
}
