package net.dravevan.data.schema.tag;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.support.BackupStrippingPolicyConverter;
import net.dravevan.data.schema.zone.ZoneEntity;

@Entity
@Table(name = "tag")
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
public class TagEntity extends AbstractEntity {

    private static final long serialVersionUID = 2682690971248832790L;

    /**
     * These values must match the property names exactly, including the transient fields below.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_STRIP_SENSITIVE_DATA_POLICY = "stripSensitiveDataPolicy";
    public static final String FIELD_CONNECTOR_CONFIG_GROUP = "connectorConfigGroup";
    public static final String FIELD_DEVICES = "devices";
    public static final String FIELD_ZONES = "zones";
    public static final String FIELD_PUSH_PRESETS = "pushPresets";
    public static final String FIELD_ACCOUNTS = "accounts";
    public static final String FIELD_DIRECTLY_TAGGED_DEVICES_COUNT = "directlyTaggedDevicesCount";
    public static final String FIELD_BY_ZONE_TAGGED_DEVICES_COUNT = "byZoneTaggedDevicesCount";
    public static final String FIELD_ACCOUNTS_COUNT = "accountsCount";
    public static final String FIELD_PUSH_PRESET_COUNT = "pushPresetsCount";
    public static final String FIELD_SOURCE = "source";

    public static final int UUID_MAX_LENGTH = 36;
    public static final int NAME_MAX_LENGTH = 32;

    /**
     * 36 is the length of a canonical UUID string such as the one setUuid generates.
     */
    @Column(name = "uuid", nullable = false, unique = true, length = TagEntity.UUID_MAX_LENGTH)
    private String uuid;

    @Column(name = "name", nullable = false, unique = true, length = TagEntity.NAME_MAX_LENGTH)
    @EqualsAndHashCode.Include
    private String name;

    /**
     * Stored through the converter. It defaults to DEFAULT so a new tag never violates the
     * not-null column.
     */
    @Column(name = "ssdp", nullable = false)
    @Convert(converter = BackupStrippingPolicyConverter.class)
    private BackupStrippingPolicy stripSensitiveDataPolicy = BackupStrippingPolicy.DEFAULT;

    /**
     * This is the inverse side, and the link is stored by ConnectorConfigGroupEntity. Setting the
     * field only here is not saved.
     */
    @OneToOne(mappedBy = "tag")
    private ConnectorConfigGroupEntity connectorConfigGroup;

    /**
     * This side owns tag_device, so changes to this set are what get written to the link table.
     */
    @ManyToMany
    @JoinTable(
            name = "tag_device",
            joinColumns = { @JoinColumn(name = "tag_id")},
            inverseJoinColumns = { @JoinColumn(name = "device_id")}
    )
    private Set<DeviceEntity> devices = Sets.newHashSet();

    /**
     * This side owns tag_zone, so changes to this set are written to the link table.
     */
    @ManyToMany
    @JoinTable(
            name = "tag_zone",
            joinColumns = { @JoinColumn(name = "tag_id")},
            inverseJoinColumns = { @JoinColumn(name = "zone_id")}
    )
    private Set<ZoneEntity> zones = Sets.newHashSet();

    /**
     * This is the inverse of tagTargets. The preset's side must change for the link to be stored.
     */
    @ManyToMany(mappedBy = "tagTargets")
    private Set<PushPresetEntity> pushPresets = Sets.newHashSet();

    /**
     * This is the inverse side, and rows are stored through the tag reference in
     * SystemAccountToTagEntity.
     */
    @OneToMany(mappedBy = "tag")
    private Set<SystemAccountToTagEntity> accounts = new HashSet<>();

    /**
     * Helper parameter that represents the count of devices that are tagged using this tag, without considering the
     * tagged devices via the device's zone.
     */
    @Transient
    private Integer directlyTaggedDevicesCount;

    /**
     * Helper parameter that represents the count of devices that are tagged using this tag, without considering the
     * tagged devices directly.
     */
    @Transient
    private Integer byZoneTaggedDevicesCount;

    /**
     * Helper parameter that represents the count of accounts that are tagged using this tag.
     */
    @Transient
    private Integer accountsCount;

    /**
     * Helper parameter that represents the count of push presets that are tagged using this tag.
     */
    @Transient
    private Integer pushPresetsCount;

    /**
     * Helper parameter that represents the name of the source.
     */
    @Transient
    private String source;

    /**
     * This is a helper method for reflecting the update to the link table between this tag and device entity.
     *
     * @param device the device that will be tagged using this tag
     */
    public void add(@NonNull DeviceEntity device) {
        // Null is rejected by @NonNull with an exception. Adding an element already present leaves
        // the set unchanged.
        this.devices.add(device);
    }

    /**
     * This is a helper method for reflecting the update to the link table between this tag and zone entity.
     *
     * @param zone the zone that will be tagged using this tag
     */
    public void add(@NonNull ZoneEntity zone) {
        this.zones.add(zone);
    }

    /**
     * This is a helper method for reflecting the update to the link table between this tag and system accounts.
     *
     * @param sat non-null object representing relation between account and this tag
     */
    public void add(@NonNull SystemAccountToTagEntity sat) {
        this.accounts.add(sat);
    }

    /**
     * This is a helper method for reflecting the removal in the {@link TagEntity#devices} set and
     * in fact will remove the provided {@code device} from the link table between {@link DeviceEntity}
     * and this tag.
     *
     * @param device the device that should be removed from this tag
     */
    public void remove(@NonNull DeviceEntity device) {
        // Removal matches by the element's equals, and an element that is not in the set is
        // ignored.
        this.devices.remove(device);
    }

    /**
     * This is a helper method for reflecting the removal in the {@link TagEntity#zones} set and
     * in fact will remove the provided {@code zone} from the link table between {@link ZoneEntity}
     * and this tag.
     *
     * @param zone the zone that should be removed from this tag
     */
    public void remove(@NonNull ZoneEntity zone) {
        this.zones.remove(zone);
    }

    /**
     * This is a helper method for reflecting the removal in the {@link TagEntity#accounts} set and
     * in fact will remove the provided {@code sat} from the link between accounts and this tag.
     *
     * @param sat the account-to-tag entity that should be removed from this tag
     */
    public void remove(@NonNull SystemAccountToTagEntity sat) {
        this.accounts.remove(sat);
    }

    /**
     * Runs before the first insert only. A UUID already set by the caller is kept.
     */
    @PrePersist
    public void setUuid() {
        if (this.uuid == null) {
            this.uuid = UUID.randomUUID().toString();
        }
    }

    /**
     * Associations are left out, so printing does not load lazy collections or recurse through
     * related entities.
     */
    @Override
    public String toString() {
        return "Tag{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", uuid=" + uuid +
                ", name='" + name + '\'' +
                ", stripSensitiveDataPolicy=" + stripSensitiveDataPolicy +
                ", directlyTaggedDevicesCount=" + directlyTaggedDevicesCount +
                ", byZoneTaggedDevicesCount=" + byZoneTaggedDevicesCount +
                ", accountsCount=" + accountsCount +
                ", source='" + source + '\'' +
                '}';
    }
}
