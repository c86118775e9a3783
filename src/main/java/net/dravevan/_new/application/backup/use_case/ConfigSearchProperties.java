package net.dravevan._new.application.backup.use_case;

/**
 * Config search tuning. Both values default to 0 when never set.
 */
public class ConfigSearchProperties {

    /**
     * Amount of results for the query paging.
     */
    private int queryPageSize;

    /**
     * Control the limit when a zip archive should be created from the search results. Based on this value, a check is done to see
     * if the result should be compressed into one zip archive. An example: if this value is 100 and there are more than 100 backups
     * in the search result (ie. 112), then they will be compressed into a zip archive. Otherwise, the result of the search will be
     * exported as a single file (in the specified format).
     */
    private int exportPageLimit;

    @Override
    public String toString() {
        return "ConfigSearchProperties{" +
                "queryPageSize=" + queryPageSize +
                ", exportPageLimit=" + exportPageLimit +
                '}';
    }

    public int getQueryPageSize() {
        return queryPageSize;
    }

    public int getExportPageLimit() {
        return exportPageLimit;
    }

    public void setQueryPageSize(final int queryPageSize) {
        this.queryPageSize = queryPageSize;
    }

    public void setExportPageLimit(final int exportPageLimit) {
        this.exportPageLimit = exportPageLimit;
    }
}
