/*
 * Contract for a managed database covering connection state, connection testing for a given or the
 * current configuration, connecting, disconnecting, HSQL checkpoints, migration and encryption-key
 * validation. Failures surface as DatabaseException. Extending DisposableBean ties teardown to
 * Spring's destroy callback.
 */
package net.dravevan.business.database;

import javax.sql.DataSource;

import net.dravevan.database.AbstractDatabaseConfig;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.transaction.annotation.Transactional;

public interface Database extends DisposableBean {

    AbstractDatabaseConfig getDatabaseConfig();

    DataSource getDataSource();

    boolean isConnected();

    void setConnected(boolean connected);

    void testDatabaseConnection(AbstractDatabaseConfig databaseConfig) throws DatabaseException;

    void testCurrentDatabaseConnection() throws DatabaseException;

    void connect(AbstractDatabaseConfig databaseConfig) throws DatabaseException;

    void runHsqlCheckpoint();

    void disconnect();

    void update(AbstractDatabaseConfig databaseConfig) throws DatabaseException;

    /**
     * Runs read-only, and rollbackFor makes the checked DatabaseException roll back, which Spring
     * does not do for checked exceptions by default.
     */
    @Transactional(readOnly = true, rollbackFor = DatabaseException.class)
    void validateEncryptionKey(String encryptionKey) throws DatabaseException;
}
