/*
 * Plain mutable holder for two paging limits. The public setters let Spring property binding fill
 * it, and the getters read back whatever was bound.
 */
package net.dravevan._new.application.backup;

public class ConfigSearchProperties {

    /**
     * No default is given, so each value is 0 until binding supplies one.
     */
    private int queryPageSize;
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
