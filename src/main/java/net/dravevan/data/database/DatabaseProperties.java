/*
 * Settings bag read by DatabaseImpl: Hibernate flags kept as strings and copied into JPA
 * properties, Hikari pool sizes and timeouts, and JDBC driver prepared-statement cache options.
 */
package net.dravevan.data.database;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DatabaseProperties {

	private String ddlAuto;
	private String showSql;
	private String formatSql;
	private String useSqlComments;
	private String generateStatistics;
	private String ignoreExplicitForJoinedDiscriminator;
	private boolean jmxEnabled;

	private int poolMinIdle;
	private int poolMaxSize;

	private boolean cachePrepStmts;
	private int prepStmtCacheSize;
	private int prepStmtCacheSqlLimit;

	private long connectionTimeout;
	private long validationTimeout;
	private long initializationFailTimeout;
	private long idleTimeout;
	private long keepaliveTime;
	private long maxLifetime;
}
