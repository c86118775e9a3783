/*
 * Holds one sync preset: the importer type, the connection, credential and advanced-settings
 * objects, the schedule choice, the sync rules, the last sync time and the current status.
 * Instances come from the builder overloads, each of which presets the fields it requires before
 * reaching the private constructor. After construction the nested detail objects stay the same
 * instances, because the update methods copy values into them. The rule set is refilled in place,
 * so references taken earlier see the changes.
 */
package software.pritanor.dravevan.nms.spi.domain;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.repository.job.sync.preset.SyncStatus;
import net.dravevan.data.schema.job.sync.ImporterType;

@Getter
public class SyncPresetModel {

    private final Long id;

    private final Long createTime;

    /**
     * This is a primitive, so it is 0 when the builder never sets it.
     */
    private final int version;

    @NonNull
    private final ImporterType importerType;

    private final NmsConnectionDetailsModel connectionDetails;

    private final NmsCredentialsModel credentials;

    private final NmsAdvancedSettingsModel advancedSettings;

    /**
     * Not final; updateScheduleSync replaces this field and trackDefaultSchedule together.
     */
    private Long scheduleId;

    private Boolean trackDefaultSchedule;

    /**
     * Insertion-ordered set owned by this object; only the constructor copy and updateSyncRules
     * fill it.
     */
    @NonNull
    private final LinkedHashSet<SyncRuleModel> syncRules;

    private Long lastSyncTime;

    /**
     * The constructor takes no status, so each new preset starts as IDLE until updateSyncStatus
     * changes it.
     */
    private SyncStatus syncStatus = SyncStatus.IDLE;


    /**
     * Lombok generates internalBuilder() from this constructor. build() throws
     * NullPointerException when importerType, credentials or syncRules is null, while
     * connectionDetails and advancedSettings may stay null.
     */
    @Builder(builderMethodName = "internalBuilder")
    private SyncPresetModel(Long id,
                            Long createTime,
                            int version,
                            @NonNull ImporterType importerType,
                            NmsConnectionDetailsModel connectionDetails,
                            @NonNull NmsCredentialsModel credentials,
                            NmsAdvancedSettingsModel advancedSettings,
                            Long lastSyncTime,
                            Long scheduleId,
                            Boolean trackDefaultSchedule,
                            @NonNull Set<SyncRuleModel> syncRules) {
        this.id = id;
        this.createTime = createTime;
        this.version = version;
        this.importerType = importerType;
        this.connectionDetails = connectionDetails;
        this.credentials = credentials;
        this.advancedSettings = advancedSettings;
        this.lastSyncTime = lastSyncTime;
        this.scheduleId = scheduleId;
        this.trackDefaultSchedule = trackDefaultSchedule;
        // Copies the given set so that later changes to the caller's set do not reach this preset;
        // the copy keeps the given set's iteration order.
        this.syncRules = new LinkedHashSet<>(syncRules);
    }

    public Set<SyncRuleModel> getSyncRules() {
        // Read-only view backed by the live set, so it reflects later updateSyncRules calls; any
        // write through it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(this.syncRules);
    }

    public void updateSyncStatus(@NonNull SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Overload without advanced settings, which stay null unless they are set on the returned
     * builder.
     */
    public static SyncPresetModelBuilder builder(@NonNull ImporterType importerType,
                                                 @NonNull NmsConnectionDetailsModel connectionDetails,
                                                 @NonNull NmsCredentialsModel credentials,
                                                 @NonNull Set<SyncRuleModel> syncRules) {
        return internalBuilder()
                .importerType(importerType)
                .connectionDetails(connectionDetails)
                .credentials(credentials)
                .syncRules(syncRules);
    }

    public static SyncPresetModelBuilder builder(@NonNull ImporterType importerType,
                                                 @NonNull NmsConnectionDetailsModel connectionDetails,
                                                 @NonNull NmsCredentialsModel credentials,
                                                 @NonNull NmsAdvancedSettingsModel advancedSettings,
                                                 @NonNull Set<SyncRuleModel> syncRules) {
        return internalBuilder()
                .importerType(importerType)
                .connectionDetails(connectionDetails)
                .credentials(credentials)
                .advancedSettings(advancedSettings)
                .syncRules(syncRules);
    }

    /**
     * Overload without connection details, which stay null unless they are set on the returned
     * builder.
     */
    public static SyncPresetModelBuilder builder(@NonNull ImporterType importerType,
                                                 @NonNull NmsCredentialsModel credentials,
                                                 @NonNull Set<SyncRuleModel> syncRules) {
        return internalBuilder()
                .importerType(importerType)
                .credentials(credentials)
                .syncRules(syncRules);
    }

    public void updateSyncRules(@NonNull Set<SyncRuleModel> syncRules) {
        // The field is final, so the set is cleared and refilled in place, and views already
        // handed out by getSyncRules show the new rules.
        this.syncRules.clear();
        this.syncRules.addAll(syncRules);
    }

    public void updateConnectionDetails(NmsConnectionDetailsModel connectionDetails) {
        // A null argument leaves the current details unchanged. Otherwise all three values are
        // copied into the held instance, which must be non-null.
        if (connectionDetails != null) {
            this.connectionDetails.updateAddress(connectionDetails.getAddress());
            this.connectionDetails.updatePort(connectionDetails.getPort());
            this.connectionDetails.updateCertCheck(connectionDetails.isSkipCertCheck());
        }
    }

    public void updateScheduleSync(Long scheduleId, Boolean shouldTrackDefault) {
        this.scheduleId = scheduleId;
        this.trackDefaultSchedule = shouldTrackDefault;
    }

    public void updateAdvancedSettings(@NonNull NmsAdvancedSettingsModel advancedSettings) {
        // Copies both priorities into the held settings instance, which must be non-null; a preset
        // built without advanced settings holds none.
        this.advancedSettings.updateAddressPriority(advancedSettings.getZabbixAddressPriority());
        this.advancedSettings.updateDescriptionPriority(advancedSettings.getZabbixDescriptionPriority());
    }

    public void updateCredentials(@NonNull NmsCredentialsModel credentials) {
        // All three values are copied as given, so a null password or token in the argument clears
        // the stored one.
        this.credentials.updateUsername(credentials.getUsername());
        this.credentials.updatePassword(credentials.getPassword());
        this.credentials.updateToken(credentials.getToken());
    }

    @Override
    public String toString() {
        // Credentials print through NmsCredentialsModel.toString, which shows only the lengths of
        // the password and token.
        return "SyncPresetModel{" +
                "id=" + this.id +
                ", createTime=" + this.createTime +
                ", version=" + this.version +
                ", importerType=" + this.importerType +
                ", connectionDetails=" + this.connectionDetails +
                ", credentials=" + this.credentials +
                ", advancedSettings=" + this.advancedSettings +
                ", scheduleId=" + this.scheduleId +
                ", trackDefaultSchedule=" + this.trackDefaultSchedule +
                ", syncRules=" + this.syncRules +
                ", lastSyncTime=" + this.lastSyncTime +
                ", syncStatus=" + this.syncStatus +
                '}';
    }
}
