/*
 * Persists one named output group of a push preset: the raw printout bytes, an optional PushError
 * stored by enum name, and the set of OutputGroupDeviceEntity rows the group owns. Devices join
 * through addOutputGroupDevice, which links both sides. retrieveNonDeletedRealDevices reads them
 * back, keeping only real, non-deleted devices. Identity for equals and hashCode comes from the
 * database id alone.
 */
package net.dravevan.data.schema.job.push;

import com.google.common.collect.Sets;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.operation.push.PushError;

/**
 * DB model for table push_output_group
 *
 *
 */
@Getter
@Setter
@Entity
@Table(name = "push_output_group")
public class PushOutputGroupEntity extends AbstractEntity {

    private static final long serialVersionUID = 6831883181813980750L;

    /**
     * Property-name constants for building queries by name; FIELD_DEVICES_COUNT names the
     * transient counter, so no column stands behind it.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_OUTPUT = "output";
    public static final String FIELD_ERROR = "error";
    public static final String FIELD_PUSH_PRESET = "pushPreset";
    public static final String FIELD_OUTPUT_GROUP_DEVICES = "outputGroupDevices";
    public static final String FIELD_DEVICES_COUNT = "devicesCount";

    /**
     * The error column holds the PushError constant name, so every constant name has to fit in 64
     * characters.
     */
    public static final int ERROR_MAX_LENGTH = 64;

    @Column(nullable = false)
    private String name;

    // Push output printout
    @Lob
    @Column
    private byte[] output;

    @Column(length = ERROR_MAX_LENGTH)
    @Enumerated(value = EnumType.STRING)
    private PushError error;

    /**
     * Required owner, loaded lazily through the join column interaction_config_id.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "interaction_config_id")
    private PushPresetEntity pushPreset;

    /**
     * The device side owns the link, so the database sees a device in this group only once its
     * pushOutputGroup is set. Removing a device from this set deletes its row on flush.
     */
    @OneToMany(mappedBy = "pushOutputGroup", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<OutputGroupDeviceEntity> outputGroupDevices = Sets.newHashSet();

    /**
     * Not stored; it stays 0 unless a caller fills it in, and toString prints it.
     */
    @Transient
    private int devicesCount = 0;

    /**
     * Sets the back-reference too, since the device side holds the foreign key and would otherwise
     * be saved without a group.
     */
    public void addOutputGroupDevice(OutputGroupDeviceEntity device) {
        outputGroupDevices.add(device);
        device.setPushOutputGroup(this);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj instanceof PushOutputGroupEntity) {
            // An unsaved group (null id) equals only itself; saved groups compare by id.
            result = obj == this || (this.id != null && this.id.equals(((PushOutputGroupEntity) obj).getId()));
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Returns 0 for an unsaved group, so the hash changes once an id is assigned on save.
        return id != null ? id.hashCode() : 0;
    }

    public String getOutputAsUTF8String() {
        String result;

        // Null and zero-length output both give an empty string; other bytes are decoded as UTF-8,
        // and invalid sequences become replacement characters.
        if (output == null || output.length == 0) {
            result = "";

        } else {
            result = new String(output, StandardCharsets.UTF_8);
        }

        return result;
    }

    /**
     * Retrieves all non-deleted real devices for the group
     *
     * @return a non null set of the devices
     */
    public Set<DeviceEntity> retrieveNonDeletedRealDevices() {
        return this.getOutputGroupDevices().stream()
                .filter(OutputGroupDeviceEntity::isRealDeviceNotDeleted)
                .map(OutputGroupDeviceEntity::getDevice)
                .collect(Collectors.toSet());
    }

    @Override
    public String toString() {
        // Leaves out the output bytes and both associations, so printing never touches the lazy
        // preset or the device set.
        return "PushOutputGroup{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", name='" + name + "'" +
                ", error=" + error +
                ", devicesCount=" + devicesCount +
                '}';
    }

}
