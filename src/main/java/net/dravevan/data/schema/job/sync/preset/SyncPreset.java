/*
 * Persistent entity for one import configuration: the importer type, how to connect, the
 * credentials, optional advanced settings, an optional schedule and the rules that place devices
 * into zones. Connection details, credentials, advanced settings and rules cascade all operations,
 * so saving or removing a preset does the same to them, while the schedule is only referenced.
 * validate runs before every insert and update and rejects inconsistent combinations, so setters
 * may be called in any order as long as the state is consistent at flush. The version field
 * provides optimistic locking.
 */
package net.dravevan.data.schema.job.sync.preset;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Version;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.schedule.ScheduleEntity;

/**
 * NMS import configuration
 * <p>
 */
@Entity
@Table(name = "sync_preset")
public class SyncPreset extends AbstractEntity {

    private static final long serialVersionUID = -690193162517366831L;

    public static final int IMPORTER_TYPE_MAX_LENGTH = 32;

    /**
     * JPA increments this on each update and checks the old value in the update, so saving a stale
     * copy fails with an optimistic lock exception; setting it by hand to an older value has the
     * same effect.
     */
    @Version
    @Column(name = "opt_lock")
    private int version;

    @Enumerated(EnumType.STRING)
    @Column(name = "importer_type", nullable = false, length = IMPORTER_TYPE_MAX_LENGTH)
    private ImporterType importerType;

    /**
     * Nullable at the mapping level, but validate requires it for every importer type except
     * PANOPTA.
     */
    @JoinColumn(name = "connection_details_id")
    @OneToOne(cascade = CascadeType.ALL)
    private NmsConnectionDetails connectionDetails;

    /**
     * optional=false makes credentials mandatory for each preset.
     */
    @JoinColumn(name = "credentials_id")
    @OneToOne(optional = false, cascade = CascadeType.ALL)
    private NmsCredentials credentials;

    /**
     * orphanRemoval deletes the old settings row when this reference is replaced or set to null.
     */
    @JoinColumn(name = "advance_settings_id")
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    private NmsAdvancedSettings advancedSettings;

    /**
     * No cascade, so the schedule is not saved or removed along with the preset, and several
     * presets can point at the same one.
     */
    @ManyToOne
    private ScheduleEntity schedule;

    /**
     * Boxed so null can stand beside a null schedule; validate ties the nullness of the two
     * together.
     */
    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule;

    /**
     * Unidirectional one-to-many whose sync_preset_id column lives in sync_rule and can't be null.
     * Rules load eagerly with the preset, in ascending id order. A rule dropped from the set is
     * deleted.
     */
    @OrderBy(value = "id ASC")
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "sync_preset_id", nullable = false)
    private Set<SyncRule> syncRules;

    @Column(name = "last_sync_time")
    private Long lastSyncTime;

    public SyncPreset() {
    }

    /**
     * Bound to both pre-persist and pre-update, so the exceptions below abort the flush that would
     * write an inconsistent preset.
     */
    @PrePersist
    @PreUpdate
    public void validate() {

        // Example: PANOPTA with null connection details passes, while any other type with null
        // details throws. A null importerType also differs from PANOPTA, so it throws too, and the
        // message then shows null.
        if (importerType != ImporterType.PANOPTA && connectionDetails == null) {
            throw new IllegalStateException(
                    String.format("NMS importer config inconsistency! Connection details are required for '%s' importer", importerType)
            );
        }
        // && binds tighter than ||, so this reads as (schedule set and flag null) or (flag set and
        // schedule null). A schedule with flag FALSE passes, both null passes, and a schedule with
        // a null flag throws.
        if (schedule != null && trackDefaultSchedule == null || trackDefaultSchedule != null && schedule == null) {
            throw new IllegalStateException(
                    "NMS importer config inconsistency! Both 'trackDefaultSchedule' and 'schedule' must be initialized or null!"
            );
        }

    }

    public int getVersion() {
        return version;
    }

    public ImporterType getImporterType() {
        return importerType;
    }

    public NmsConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public NmsCredentials getCredentials() {
        return credentials;
    }

    public NmsAdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }

    public ScheduleEntity getSchedule() {
        return schedule;
    }

    public Boolean getTrackDefaultSchedule() {
        return trackDefaultSchedule;
    }

    public Set<SyncRule> getSyncRules() {
        return syncRules;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public void setImporterType(final ImporterType importerType) {
        this.importerType = importerType;
    }

    public void setConnectionDetails(final NmsConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    public void setCredentials(final NmsCredentials credentials) {
        this.credentials = credentials;
    }

    public void setAdvancedSettings(final NmsAdvancedSettings advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setTrackDefaultSchedule(final Boolean trackDefaultSchedule) {
        this.trackDefaultSchedule = trackDefaultSchedule;
    }

    public void setSyncRules(final Set<SyncRule> syncRules) {
        this.syncRules = syncRules;
    }

    public void setLastSyncTime(final Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

}
