/*
 * Contract for the application's single switchable database: the current config and data source, a
 * connected flag, connection tests, connecting and disconnecting, HSQL checkpoints, Liquibase
 * schema updates and an encryption-key check. Extending DisposableBean lets Spring call destroy
 * when the container shuts down.
 */
package net.dravevan.data.database;

import javax.sql.DataSource;

import net.dravevan.data.database.config.AbstractDatabaseConfig;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.transaction.annotation.Transactional;

public interface Database extends DisposableBean {

	AbstractDatabaseConfig getDatabaseConfig();

	DataSource getDataSource();

	boolean isConnected();

	void setConnected(boolean connected);

	void testDatabaseConnection(AbstractDatabaseConfig databaseConfig) throws DatabaseException;

	void testCurrentDatabaseConnection() throws DatabaseException;

	void connect(AbstractDatabaseConfig newDatabaseConfig) throws DatabaseException;

	void runHsqlCheckpoint();

	void disconnect();

	void update(AbstractDatabaseConfig databaseConfig) throws DatabaseException;

	@Transactional(readOnly = true, rollbackFor = DatabaseException.class)
	void validateEncryptionKey(String encryptionKey) throws DatabaseException;

}
