/*
 * Mutable settings bean read by DatabaseImpl on each connect: the six string fields are copied
 * verbatim into Hibernate JPA properties, while the boolean, int and long fields configure the
 * HikariCP pool and the driver's prepared-statement cache. Because connect returns early for an
 * unchanged config, a change takes effect only at the next connection to a different database.
 * Nothing here validates or defaults the values.
 */
package net.dravevan.business.database;

import lombok.Getter;

public class DatabaseProperties
{
    /**
     * Sent as hibernate.hbm2ddl.auto; like the other string fields it must be non-null, since a
     * null value makes Properties.setProperty throw.
     */
    @Getter
    private String ddlAuto;

    @Getter
    private String showSql;

    @Getter
    private String formatSql;

    @Getter
    private String useSqlComments;

    @Getter
    private String generateStatistics;

    @Getter
    private String ignoreExplicitForJoinedDiscriminator;

    @Getter
    private boolean jmxEnabled;

    /**
     * Unset int and long fields stay 0 and are passed to HikariCP unchanged.
     */
    @Getter
    private int poolMinIdle;

    @Getter
    private int poolMaxSize;

    /**
     * Passed as driver data source properties rather than pool settings, so they only have an
     * effect for drivers that recognise these names.
     */
    @Getter
    private boolean cachePrepStmts;

    @Getter
    private int prepStmtCacheSize;

    @Getter
    private int prepStmtCacheSqlLimit;

    /**
     * This and the timeouts and lifetimes below are passed to HikariCP as milliseconds.
     */
    @Getter
    private long connectionTimeout;

    @Getter
    private long validationTimeout;

    @Getter
    private long initializationFailTimeout;

    @Getter
    private long idleTimeout;

    @Getter
    private long keepaliveTime;

    @Getter
    private long maxLifetime;

    public void setDdlAuto(final String ddlAuto)
    {
        this.ddlAuto = ddlAuto;
    }

    public void setShowSql(final String showSql)
    {
        this.showSql = showSql;
    }

    public void setFormatSql(final String formatSql)
    {
        this.formatSql = formatSql;
    }

    public void setUseSqlComments(final String useSqlComments)
    {
        this.useSqlComments = useSqlComments;
    }

    public void setGenerateStatistics(final String generateStatistics)
    {
        this.generateStatistics = generateStatistics;
    }

    public void setIgnoreExplicitForJoinedDiscriminator(final String ignoreExplicitForJoinedDiscriminator)
    {
        this.ignoreExplicitForJoinedDiscriminator = ignoreExplicitForJoinedDiscriminator;
    }

    public void setJmxEnabled(final boolean jmxEnabled)
    {
        this.jmxEnabled = jmxEnabled;
    }

    public void setPoolMinIdle(final int poolMinIdle)
    {
        this.poolMinIdle = poolMinIdle;
    }

    public void setPoolMaxSize(final int poolMaxSize)
    {
        this.poolMaxSize = poolMaxSize;
    }

    public void setCachePrepStmts(final boolean cachePrepStmts)
    {
        this.cachePrepStmts = cachePrepStmts;
    }

    public void setPrepStmtCacheSize(final int prepStmtCacheSize)
    {
        this.prepStmtCacheSize = prepStmtCacheSize;
    }

    public void setPrepStmtCacheSqlLimit(final int prepStmtCacheSqlLimit)
    {
        this.prepStmtCacheSqlLimit = prepStmtCacheSqlLimit;
    }

    public void setConnectionTimeout(final long connectionTimeout)
    {
        this.connectionTimeout = connectionTimeout;
    }

    public void setValidationTimeout(final long validationTimeout)
    {
        this.validationTimeout = validationTimeout;
    }

    public void setInitializationFailTimeout(final long initializationFailTimeout)
    {
        this.initializationFailTimeout = initializationFailTimeout;
    }

    public void setIdleTimeout(final long idleTimeout)
    {
        this.idleTimeout = idleTimeout;
    }

    public void setKeepaliveTime(final long keepaliveTime)
    {
        this.keepaliveTime = keepaliveTime;
    }

    public void setMaxLifetime(final long maxLifetime)
    {
        this.maxLifetime = maxLifetime;
    }
}
