/*
 * Persists a push preset: its command text, run timing, mode flags, one advanced-settings record,
 * an optional schedule, the output groups produced by runs, and the devices and tags it targets.
 * Targets are edited through the add, remove and configure methods. retrieveAllPushTargets expands
 * them into one device set, walking each tag's own devices and the devices of its zones.
 * setPushAdvancedSettings keeps the one-to-one link set on both sides, and the constructor relies
 * on it. copy builds a shallow duplicate, and equals and hashCode rest on the id alone.
 */
package net.dravevan.data.schema.job.push;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractConfig;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.Hibernate;

/**
 * DB model for table push_preset
 *
 *
 */
@Getter
@Setter
@Entity
@Table(name = "push_preset")
public class PushPresetEntity extends AbstractConfig implements Copyable {

    private static final long serialVersionUID = 366124832051887680L;

    /**
     * Property-name constants matching the Java fields, for queries that address properties by
     * name.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_START_TIME = "startTime";
    public static final String FIELD_FINISH_TIME = "finishTime";
    public static final String FIELD_REGULAR = "regular";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_REQUIRE_ENABLE_MODE = "requireEnableMode";
    public static final String FIELD_REQUIRE_CONFIGURE_MODE = "requireConfigureMode";
    public static final String FIELD_LAST_TIME_EXECUTION = "lastTimeExecution";
    public static final String FIELD_TRACK_DEFAULT_SCHEDULE = "trackDefaultSchedule";
    public static final String FIELD_COMMANDS = "commands";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_PUSH_ADVANCED_SETTINGS = "pushAdvancedSettings";
    public static final String FIELD_SCHEDULE = "schedule";
    public static final String FIELD_OUTPUT_GROUPS = "outputGroups";
    public static final String FIELD_DEVICE_TARGETS = "deviceTargets";
    public static final String FIELD_TAG_TARGETS = "tagTargets";

    /**
     * Sized for a canonical 36-character UUID string.
     */
    public static final int UUID_MAX_LENGTH = 36;
    /**
     * A custom push names its preset with its UUID, so a name takes up to 36 characters.
     */
    public static final int NAME_MAX_LENGTH = 36;
    public static final int DESCRIPTION_MAX_LENGTH = 64;
    /**
     * Upper bound passed as the column length for the commands LOB.
     */
    public static final int COMMANDS_TEXT_LIMIT = 65000;

    /**
     * Unique and required, but no constructor fills it, so it must be set before the first save.
     */
    @Column(nullable = false, length = UUID_MAX_LENGTH, unique = true)
    private String uuid;

    /**
     * Also required and also left unset by both constructors.
     */
    @Column(name = "start_time", nullable = false)
    private Long startTime;

    @Column(name = "finish_time")
    private Long finishTime;

    @Column(nullable = false)
    private boolean regular;

    @Column(nullable = false, length = NAME_MAX_LENGTH)
    private String name;

    @Column(length = DESCRIPTION_MAX_LENGTH)
    private String description;

    @Column(name = "require_enable_mode")
    private boolean requireEnableMode;

    @Column(name = "require_configure_mode")
    private boolean requireConfigureMode;

    @Column(name = "last_time_execution")
    private Long lastTimeExecution;

    /**
     * Boxed, so null is a third state next to true and false, and the constructor accepts it.
     */
    @Column(name = "track_default_schedule")
    private Boolean trackDefaultSchedule;

    @Lob
    @Column(nullable = false, length = COMMANDS_TEXT_LIMIT)
    private String commands;

    /**
     * The settings side owns the link, and every operation cascades to it, so saving or deleting a
     * preset does the same to its settings.
     */
    @OneToOne(mappedBy = "pushPreset", fetch = FetchType.LAZY, optional = false, cascade = CascadeType.ALL)
    private PushAdvancedSettingsEntity pushAdvancedSettings;

    @ManyToOne
    @JoinColumn(name = "schedule_id")
    private ScheduleEntity schedule;

    /**
     * Every operation cascades to the groups, and a group dropped from this set is deleted on
     * flush.
     */
    @OneToMany(mappedBy = "pushPreset", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<PushOutputGroupEntity> outputGroups;

    /**
     * The LinkedHashSet keeps insertion order in memory; when loaded from the database, targets
     * arrive sorted by id ascending.
     */
    @ManyToMany
    @OrderBy("id ASC")
    @JoinTable(name = "push_preset_to_device",
            joinColumns = @JoinColumn(name = "push_preset_id"),
            inverseJoinColumns = @JoinColumn(name = "device_id"))
    private Set<DeviceEntity> deviceTargets = new LinkedHashSet<>();

    @ManyToMany
    @OrderBy("id ASC")
    @JoinTable(name = "push_preset_to_tag",
            joinColumns = @JoinColumn(name = "push_preset_id"),
            inverseJoinColumns = @JoinColumn(name = "tag_id"))
    private Set<TagEntity> tagTargets = new LinkedHashSet<>();


    /**
     * Constructs an empty PushPresetEntity.
     */
    public PushPresetEntity() {
    }

    public PushPresetEntity(@NonNull GroupEntity group, @NonNull String name, @Nullable String description, @NonNull String commands,
                            boolean requireEnableMode, boolean requireConfigureMode, @Nullable Boolean trackDefaultSchedule, @Nullable ScheduleEntity schedule) {
        this.setGroup(group);
        this.name = name;
        this.description = description;
        this.commands = commands;

        this.requireEnableMode = requireEnableMode;
        this.requireConfigureMode = requireConfigureMode;

        this.trackDefaultSchedule = trackDefaultSchedule;
        this.schedule = schedule;

        // Every preset built here gets an empty settings record already linked back to it, which
        // the non-optional mapping needs.
        this.setPushAdvancedSettings(new PushAdvancedSettingsEntity());
    }

    public void setPushAdvancedSettings(PushAdvancedSettingsEntity pushAdvancedSettings) {
        this.pushAdvancedSettings = pushAdvancedSettings;

        // Passing null clears only this side and leaves any earlier settings object as it was.
        if (pushAdvancedSettings != null) {
            pushAdvancedSettings.setPushPreset(this);
        }
    }

    /**
     * Sets all real, non-deleted devices in Output Group with id equal to the given outputGroupId as push targets.
     * It wipes all previously selected targets.
     *
     * @param outputGroupId id of the {@link PushOutputGroupEntity}
     */
    public void configureOutputGroupDevicesAsPushTarget(@NonNull Long outputGroupId) {
        // Targets are wiped before the lookup, so an id that matches no group leaves the preset
        // with no targets at all.
        tagTargets.clear();
        deviceTargets.clear();

        // Matches with Objects.equals against a non-null id, so a group that has not been saved
        // yet (null id) is never found.
        PushOutputGroupEntity outputGroup = outputGroups.stream()
                .filter(o -> Objects.equals(o.getId(), outputGroupId))
                .findFirst()
                .orElse(null);

        if (outputGroup == null) {
            return;
        }

        // Uses the same filter as PushOutputGroupEntity.retrieveNonDeletedRealDevices: in a group
        // of three devices with one deleted, two become targets.
        deviceTargets.addAll(outputGroup.getOutputGroupDevices().stream()
                .filter(OutputGroupDeviceEntity::isRealDeviceNotDeleted)
                .map(OutputGroupDeviceEntity::getDevice)
                .collect(Collectors.toSet()));
    }

    /**
     * Collects and returns all device targets from this push preset.
     *
     * @return collected devices
     */
    public Set<DeviceEntity> retrieveAllPushTargets() {
        // Joins each tag's devices, the devices in each of that tag's zones and the direct
        // targets. A device reached by several routes appears once, by DeviceEntity's equals. The
        // result is a new unordered set, so editing it leaves the targets unchanged.
        return Stream.concat(
                tagTargets.stream().flatMap(tag -> Stream.concat(
                        tag.getDevices().stream(),
                        tag.getZones().stream().flatMap(zone -> zone.getDevices().stream())
                )),
                deviceTargets.stream()
        ).collect(Collectors.toSet());
    }

    /**
     * Adds to the existing targets; devices equal to ones already present collapse into one.
     */
    public void addDeviceTargets(@NonNull Collection<DeviceEntity> devices) {
        deviceTargets.addAll(devices);
    }

    public void addTagTargets(@NonNull Collection<TagEntity> tags) {
        tagTargets.addAll(tags);
    }

    /**
     * Matches by id, so a device stays unless its id is in the given collection.
     */
    public void removeDeviceTargets(@NonNull Collection<Long> deviceTargetIds) {
        deviceTargets.removeIf(device -> deviceTargetIds.contains(device.getId()));
    }

    public void removeTagTargets(Collection<Long> tagTargetIds) {
        tagTargets.removeIf(tag -> tagTargetIds.contains(tag.getId()));
    }

    /**
     * Each group's devices are emptied before the groups are dropped, so on the next flush orphan
     * removal deletes both the group-device rows and the groups.
     */
    public void clear() {
        this.deviceTargets.clear();
        this.tagTargets.clear();
        this.outputGroups.forEach(pushOutputGroup -> pushOutputGroup.getOutputGroupDevices().clear());
        this.outputGroups.clear();
    }

    @Override
    public PushPresetEntity copy() {
        // Fields are copied one by one. The target sets, group, schedule and settings are shared
        // with the original rather than duplicated, and outputGroups stays null in the copy.
        PushPresetEntity preset = new PushPresetEntity();

        preset.setId(this.getId());
        preset.setUuid(this.getUuid());
        preset.setCreateTime(this.getCreateTime());
        preset.setStartTime(this.getStartTime());
        preset.setFinishTime(this.getFinishTime());
        preset.setRegular(this.isRegular());
        preset.setGroup(this.getGroup());
        preset.setCommands(this.getCommands());
        preset.setName(this.getName());
        preset.setDescription(this.getDescription());
        preset.setLastTimeExecution(this.getLastTimeExecution());
        preset.setRequireConfigureMode(this.isRequireConfigureMode());
        preset.setRequireEnableMode(this.isRequireEnableMode());
        preset.setDeviceTargets(this.getDeviceTargets());
        preset.setTagTargets(this.getTagTargets());
        preset.setSchedule(this.getSchedule());
        preset.setTrackDefaultSchedule(this.getTrackDefaultSchedule());
        // Going through the setter also points the shared settings' back-reference at the copy.
        preset.setPushAdvancedSettings(this.getPushAdvancedSettings());

        return preset;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof PushPresetEntity) {
            // Only the ids are compared; no other field affects equality.
            result = Objects.equals((((PushPresetEntity) obj).getId()), this.id);
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id gives 0.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append("PushPreset{")
                .append("id='").append(id).append('\'')
                .append(", createTime='").append(createTime).append('\'')
                .append(", uuid='").append(uuid).append('\'')
                .append(", startTime='").append(startTime).append('\'')
                .append(", finishTime='").append(finishTime).append('\'')
                .append(", regular='").append(regular).append('\'')
                .append(", name='").append(name).append('\'')
                .append(", description='").append(description).append('\'')
                .append(", requireEnableMode='").append(requireEnableMode).append('\'')
                .append(", requireConfigureMode='").append(requireConfigureMode).append('\'')
                .append(", lastTimeExecution='").append(lastTimeExecution).append('\'');

        // Hibernate.isInitialized skips a lazy proxy that was never loaded, so printing does not
        // start a query or fail outside a session.
        if (Objects.nonNull(pushAdvancedSettings) && Hibernate.isInitialized(pushAdvancedSettings)) {
            sb.append(", pushAdvancedSettings='").append(pushAdvancedSettings).append('\'');
        }

        // trackDefaultSchedule is printed only together with a present, loaded schedule.
        if (Objects.nonNull(schedule) && Hibernate.isInitialized(schedule)) {
            sb.append(", trackDefaultSchedule='").append(trackDefaultSchedule).append('\'')
                    .append(", schedule='").append(schedule).append('\'');
        }

        sb.append('}');

        return sb.toString();
    }
}
