/*
 * Mutable bean describing one sync preset: which importer runs, how to connect and log in to the
 * source, advanced settings, schedule, the rules mapping sources to zones, and the last sync
 * result. It nests the connection, credentials, advanced-settings and rule DTOs by reference. The
 * getters and setters pass those objects through without copying, so changes made through one
 * reference show up in every holder.
 */
package net.dravevan._new.application.sync.adapter.web.vaadin.dto;

import java.util.Arrays;
import java.util.Set;

import net.dravevan._new.application.sync.domain.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;

public class SyncPresetDto {
    private Long id;
    private ImporterType importerType;
    private NmsConnectionDetailsDto connectionDetails;
    private NmsCredentialsDto credentials;
    private NmsAdvancedSettingsDto advancedSettings;
    /**
     * Only the schedule's id is kept here, not the schedule itself.
     */
    private Long scheduleId;
    /**
     * Boxed Boolean, so it can be true, false or null when the value was never set.
     */
    private Boolean trackDefaultSchedule;
    /**
     * SyncRuleDto does not override equals or hashCode, so this set tells rules apart by identity.
     * Two rules with identical fields both stay in the set.
     */
    private Set<SyncRuleDto> syncRules;
    private Long lastSyncTime;
    private SyncStatus syncStatus;

    @Override
    public String toString() {
        return "SyncPresetDto{" +
                "id=" + id +
                ", importerType=" + importerType +
                ", connectionDetails=" + connectionDetails +
                ", credentials=" + credentials +
                ", advancedSettings=" + advancedSettings +
                ", scheduleId=" + scheduleId +
                ", trackDefaultSchedule=" + trackDefaultSchedule +
                ", syncRules=" + (syncRules == null ? "null" : Arrays.toString(syncRules.toArray())) +
                ", lastSyncTime=" + lastSyncTime +
                ", syncStatus=" + syncStatus +
                '}';
    }

    public Long getId() {
        return id;
    }

    public ImporterType getImporterType() {
        return importerType;
    }

    public NmsConnectionDetailsDto getConnectionDetails() {
        return connectionDetails;
    }

    public NmsCredentialsDto getCredentials() {
        return credentials;
    }

    public NmsAdvancedSettingsDto getAdvancedSettings() {
        return advancedSettings;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public Boolean getTrackDefaultSchedule() {
        return trackDefaultSchedule;
    }

    public Set<SyncRuleDto> getSyncRules() {
        return syncRules;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setImporterType(final ImporterType importerType) {
        this.importerType = importerType;
    }

    public void setConnectionDetails(final NmsConnectionDetailsDto connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public void setCredentials(final NmsCredentialsDto credentials) {
        this.credentials = credentials;
    }

    public void setAdvancedSettings(final NmsAdvancedSettingsDto advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    public void setScheduleId(final Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTrackDefaultSchedule(final Boolean trackDefaultSchedule) {
        this.trackDefaultSchedule = trackDefaultSchedule;
    }

    /**
     * Stores the caller's set itself, so adding to that set later also changes this preset's
     * rules.
     */
    public void setSyncRules(final Set<SyncRuleDto> syncRules) {
        this.syncRules = syncRules;
    }

    public void setLastSyncTime(final Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setSyncStatus(final SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
}
