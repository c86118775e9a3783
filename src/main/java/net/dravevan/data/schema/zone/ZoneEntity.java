/*
 * JPA entity for the zone table: identity fields, proxy settings, a log level, and one-to-one
 * links to remote core or NetXMS proxy data, plus device and tag sets owned by the other side.
 * addTag and removeTag keep tag membership in step on both sides and adjust the transient tag
 * count. Equality and hashing rest on uuid alone. copy builds a new instance whose associations
 * and proxyState are the same objects as the source's, not duplicates.
 */
package net.dravevan.data.schema.zone;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;

import software.pritanor.core_api.other.logging.LogLevel;

@Entity
@Table(name = "zone")
@NoArgsConstructor
@AllArgsConstructor
public class ZoneEntity
        extends AbstractEntity
        implements Copyable {

    private static final long serialVersionUID = -8769167426178427504L;

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_UUID = "uuid";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_NAME = "name";
    /**
     * Names the property default, matching the getDefault and setDefault accessors rather than the
     * isDefault field.
     */
    public static final String FIELD_DEFAULT = "default";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_PROXY_TYPE = "proxyType";
    public static final String FIELD_COLLECT_DEVICE_OUTPUT = "collectDeviceOutput";
    public static final String FIELD_LOG_LEVEL = "logLevel";
    public static final String FIELD_REMOTE_CORE_DATA = "remoteCoreData";
    public static final String FIELD_NETXMS_PROXY_DATA = "netxmsProxyData";
    public static final String FIELD_DEVICES = "devices";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_TAGS_COUNT = "tagsCount";
    public static final String FIELD_DEVICES_COUNT = "devicesCount";
    public static final String FIELD_PROXY_STATE = "proxyState";

    public static final int UUID_MAX_LENGTH = 38; // something like {0ed63be4-5466-492f-8abf-379ecec35bf6} = 38 signs long

    public static final int NUMBER_MAX_LENGTH = 16;

    public static final int NAME_MAX_LENGTH = 32;

    public static final int DESCRIPTION_MAX_LENGTH = 128;

    public static final int LOG_LEVEL_MAX_LENGTH = 8;

    public static final int PROXY_TYPE_MAX_LENGTH = 16;

    @Column(name = "uuid", nullable = false, length = UUID_MAX_LENGTH)
    @Getter
    @Setter
    private String uuid;

    @Column(name = "number", nullable = false, length = NUMBER_MAX_LENGTH)
    @Getter
    @Setter
    private String number;

    @Column(name = "name", nullable = false, length = NAME_MAX_LENGTH)
    @Getter
    @Setter
    private String name;

    /**
     * No Lombok getter here; getDefault reads it, and Lombok names the setter setDefault by
     * dropping the is prefix.
     */
    @Column(name = "is_default", nullable = false)
    @Setter
    private boolean isDefault;

    @Column(name = "description", length = DESCRIPTION_MAX_LENGTH)
    @Getter
    @Setter
    private String description;

    /**
     * Stored by constant name; the longest, NETXMS_AGENT, is 12 characters, within the
     * 16-character limit. New zones default to REMOTE_CORE.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "proxy_type", nullable = false, length = PROXY_TYPE_MAX_LENGTH)
    @Getter
    @Setter
    private ProxyType proxyType = ProxyType.REMOTE_CORE;

    @Column(name = "collect_device_output")
    @Getter
    @Setter
    private boolean collectDeviceOutput;

    @Enumerated(EnumType.STRING)
    @Column(name = "log_level", nullable = false, length = LOG_LEVEL_MAX_LENGTH)
    @Getter
    @Setter
    private LogLevel logLevel = LogLevel.INFO;

    /**
     * With cascade ALL and orphanRemoval, saving the zone saves this row, and replacing or nulling
     * the reference deletes the old row on flush; the same holds for netxmsProxyData.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "remote_core_data_id")
    @Getter
    @Setter
    private RemoteCoreDataEntity remoteCoreData;

    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "netxms_proxy_data_id")
    @Getter
    @Setter
    private NetxmsProxyDataEntity netxmsProxyData;

    /**
     * Inverse side: DeviceEntity's zone field owns the link, so changing only this set is not
     * written to the database.
     */
    @OneToMany(mappedBy = "zone")
    @Getter
    @Setter
    private Set<DeviceEntity> devices = Sets.newHashSet();

    /**
     * Inverse side of TagEntity.zones, which owns the join; addTag and removeTag update that side
     * too.
     */
    @ManyToMany(mappedBy = "zones")
    @Getter
    @Setter
    private Set<TagEntity> tags = Sets.newHashSet();

    /**
     * Not persisted; holds whatever count a caller sets, and addTag or removeTag shift it by one
     * on an actual change.
     */
    @Transient
    @Getter
    @Setter
    private long tagsCount;

    @Transient
    @Getter
    @Setter
    private long devicesCount;

    /**
     * Runtime proxy status, not persisted.
     */
    @Transient
    @Getter
    @Setter
    private ProxyState proxyState;

    public boolean getDefault() {
        return this.isDefault;
    }

    /**
     * Debug mode is on exactly when the log level is TRACE.
     */
    public boolean isDebugModeEnabled() {
        return this.logLevel == LogLevel.TRACE;
    }

    /**
     * Set.add returns false for a tag already present, so a duplicate changes neither the tag's
     * side nor tagsCount.
     */
    public void addTag(@NonNull TagEntity tag) {
        if (this.tags.add(tag)) {
            tag.add(this);
            tagsCount++;
        }
    }

    /**
     * Mirrors addTag: only a tag actually removed is detached from the tag side and decrements
     * tagsCount.
     */
    public void removeTag(@NonNull TagEntity tag) {
        if (this.tags.remove(tag)) {
            tag.remove(this);
            tagsCount--;
        }
    }

    /**
     * Shallow: the remote core data, NetXMS data, proxy state, and the devices and tags sets are
     * shared with this zone, so adding a tag to the copy also changes this zone's set.
     */
    @Override
    public ZoneEntity copy() {

        final ZoneEntity zone = new ZoneEntity();
        zone.setId(getId());
        zone.setCreateTime(getCreateTime());
        zone.setUuid(getUuid());
        zone.setNumber(getNumber());
        zone.setName(getName());
        zone.setDefault(getDefault());
        zone.setDescription(getDescription());
        zone.setProxyType(getProxyType());
        zone.setCollectDeviceOutput(isCollectDeviceOutput());
        zone.setLogLevel(getLogLevel());
        zone.setRemoteCoreData(getRemoteCoreData());
        zone.setNetxmsProxyData(getNetxmsProxyData());
        zone.setProxyState(getProxyState());
        zone.setDevices(getDevices());
        zone.setTags(getTags());
        zone.setDevicesCount(getDevicesCount());
        zone.setTagsCount(getTagsCount());

        return zone;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZoneEntity zone = (ZoneEntity) o;
        // Only uuid decides equality, so two zones with equal uuid are equal whatever their ids;
        // two with null uuid are also equal.
        return Objects.equals(uuid, zone.uuid);
    }

    @Override
    public int hashCode() {
        // Matches equals, so uuid must not change while the zone sits in a hash-based set.
        return Objects.hash(uuid);
    }

    @Override
    public String toString() {
        // Leaves out associations and counts; proxyState is printed through its own toString.
        return "Zone{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", uuid='" + uuid + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", isDefault=" + isDefault +
                ", description='" + description + '\'' +
                ", proxyType=" + proxyType +
                ", proxyState='" + proxyState + '\'' +
                ", collectDeviceOutput=" + collectDeviceOutput +
                ", logLevel=" + logLevel +
                '}';
    }

    /**
     * Serializable snapshot of a proxy's connection status; Lombok supplies accessors, naming the
     * last flag's getter isRemoteCoreVersionDifferent, as toString uses.
     */
    @Getter
    @Setter
    public static class ProxyState implements Serializable {

        private static final long serialVersionUID = 1009107065411367364L;

        private String proxyAddress;

        private Integer proxyPort;

        private boolean proxyConnected;

        private String invalidStateReason;

        private String remoteCoreVersion;

        private boolean isRemoteCoreVersionDifferent;

        @Override
        public String toString() {
            return "ZoneEntity.ProxyState(proxyAddress=" + this.getProxyAddress() + ", proxyPort=" + this.getProxyPort() + ", proxyConnected=" + this.isProxyConnected() + ", invalidStateReason=" + this.getInvalidStateReason() + ", remoteCoreVersion=" + this.getRemoteCoreVersion() + ", isRemoteCoreVersionDifferent=" + this.isRemoteCoreVersionDifferent() + ")";
        }

        /**
         * Returns every field to the default of a new instance: references null, flags false.
         */
        public void clear() {
            this.proxyAddress = null;
            this.proxyPort = null;
            this.proxyConnected = false;
            this.invalidStateReason = null;
            this.remoteCoreVersion = null;
            this.isRemoteCoreVersionDifferent = false;
        }
    }

}
