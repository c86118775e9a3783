/*
 * Flattened, read-only-style summary of a preset for listing: the server and schedule appear as
 * plain strings, the rules as a count, and the status as text rather than the SyncStatus enum that
 * SyncPresetDto carries. It has only setters and getters, so callers fill it field by field.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import net.dravevan.data.schema.job.sync.ImporterType;

public class SyncPresetPreviewDto {

    private Long id;
    private ImporterType importerType;
    private String server;
    /**
     * Holds a count instead of the rules themselves; boxed, so it stays null until set.
     */
    private Long syncRulesCount;
    private String scheduleName;
    /**
     * Text rather than the SyncStatus enum used by SyncPresetDto.
     */
    private String syncStatus;
    private Long lastSyncTime;

    /**
     * Leaves every field null until the setters run.
     */
    public SyncPresetPreviewDto() {
    }

    @Override
    public String toString() {
        // Wraps importerType, the strings and lastSyncTime in single quotes, so an unset one
        // prints as 'null'.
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
