/*
 * Flattened summary of a sync preset for listings. It keeps the importer type and id, replaces
 * nested details with display strings (server, schedule name, status) and a rule count, and
 * carries the last sync time. Unlike SyncPresetDto, it holds the status as a String rather than a
 * SyncStatus.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin.dto;

import net.dravevan.data.schema.job.sync.ImporterType;

public class SyncPresetPreviewDto {
    private Long id;
    private ImporterType importerType;
    private String server;
    /**
     * Holds a count of rules rather than the rules themselves, so a listing can show it without
     * loading each rule.
     */
    private Long syncRulesCount;
    private String scheduleName;
    /**
     * Plain text rather than the SyncStatus enum, so whoever fills it decides how the status is
     * worded.
     */
    private String syncStatus;
    private Long lastSyncTime;

    @Override
    public String toString() {
        // Every field except id and syncRulesCount is wrapped in single quotes, numbers included,
        // so a lastSyncTime of 5 prints as lastSyncTime='5'.
        return "SyncPresetPreviewDto{" +
                "id=" + id +
                ", importerType='" + importerType + '\'' +
                ", server='" + server + '\'' +
                ", syncRulesCount=" + syncRulesCount +
                ", scheduleName='" + scheduleName + '\'' +
                ", syncStatus='" + syncStatus + '\'' +
                ", lastSyncTime='" + lastSyncTime + '\'' +
                '}';
    }

    public Long getId() {
        return id;
    }

    public ImporterType getImporterType() {
        return importerType;
    }

    public String getServer() {
        return server;
    }

    public Long getSyncRulesCount() {
        return syncRulesCount;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setImporterType(final ImporterType importerType) {
        this.importerType = importerType;
    }

    public void setServer(final String server) {
        this.server = server;
    }

    public void setSyncRulesCount(final Long syncRulesCount) {
        this.syncRulesCount = syncRulesCount;
    }

    public void setScheduleName(final String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public void setSyncStatus(final String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setLastSyncTime(final Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }
}
