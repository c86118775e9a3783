/*
 * Full editable form of a sync preset: importer type, nested connection, credential and
 * advanced-setting DTOs, schedule choice, rule set and last sync outcome. Every field is a
 * nullable reference, and the getters hand back the stored objects, so a caller that changes the
 * returned set or nested DTO changes this preset. Its string form delegates to each nested DTO's
 * own toString.
 */
package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import java.util.Arrays;
import java.util.Set;

import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;

public class SyncPresetDto {

    private Long id;
    private ImporterType importerType;
    private NmsConnectionDetailsDto connectionDetails;
    private NmsCredentialsDto credentials;
    private NmsAdvancedSettingsDto advancedSettings;
    private Long scheduleId;
    /**
     * Boxed, so it can be null besides true and false; unboxing a null value into a boolean throws
     * NullPointerException.
     */
    private Boolean trackDefaultSchedule;
    /**
     * SyncRuleDto has no equals or hashCode, so this set tells rules apart by identity and keeps
     * two rules with identical values as separate entries.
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
                ", syncRules=" + (syncRules != null ? Arrays.toString(syncRules.toArray()) : "null") +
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

    /**
     * Returns the stored set itself, so adding or removing rules through it changes this DTO.
     */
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
