/*
 * Stores one device entry of a push output group in output_group_device, with its own copy of
 * address, vendor, type, model and zone and an optional link to the live DeviceEntity. When the
 * live device goes away, the entry is kept and flagged by a prefix on its address, and
 * isRealDeviceDeleted and isRealDeviceNotDeleted read that prefix back, so the address doubles as
 * the deleted flag. setAddress trims its input, while markThatRealDeviceIsDeleted writes the field
 * directly.
 */
package net.dravevan.data.schema.job.push;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;

@Entity
@Table(name = "output_group_device")
public class OutputGroupDeviceEntity extends AbstractEntity {

    private static final long serialVersionUID = -5693131110769757799L;

    /**
     * The prefix ends with a space and is matched by startsWith, so any address that already
     * begins with this text reads as deleted.
     */
    public static final String REAL_DEVICE_DELETED_PREFIX = "[Deleted] ";

    /**
     * Attribute names for string-based queries; each equals a field name, and the first two name
     * attributes that are inherited rather than declared here.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_VENDOR = "vendor";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_MODEL = "model";
    public static final String FIELD_ZONE_NUMBER = "zoneNumber";
    public static final String FIELD_MANAGED = "managed";
    public static final String FIELD_PUSH_OUTPUT_GROUP = "pushOutputGroup";
    public static final String FIELD_DEVICE = "device";

    @Column(nullable = false)
    private String address;

    @Column
    private String description;

    /**
     * Stored by constant name, not by ordinal, and defaults to UNKNOWN until set.
     */
    @Enumerated(value = EnumType.STRING)
    @Column(nullable = false, length = 32)
    private DeviceVendor vendor = DeviceVendor.UNKNOWN;

    @Enumerated(value = EnumType.STRING)
    @Column(nullable = false, length = 64)
    private DeviceType type = DeviceType.UNKNOWN;

    @Column
    private String model;

    @Column(name = "zone_number", nullable = false, length = 16)
    private String zoneNumber;

    /**
     * Primitive, so a new entity starts as false.
     */
    @Column
    private boolean managed;

    /**
     * Required owner; its join column is named interaction_output_group_id.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "interaction_output_group_id")
    private PushOutputGroupEntity pushOutputGroup;

    /**
     * Optional, lazily loaded link to the live device; the fields above hold their own values
     * apart from it.
     */
    @JoinColumn(name = "device_id")
    @OneToOne(fetch = FetchType.LAZY)
    private DeviceEntity device;

    public void markThatRealDeviceIsDeleted() {
        this.address = REAL_DEVICE_DELETED_PREFIX + this.address;
    }

    public boolean isRealDeviceDeleted() {
        return this.address.startsWith(REAL_DEVICE_DELETED_PREFIX);
    }

    public boolean isRealDeviceNotDeleted() {
        return !this.isRealDeviceDeleted();
    }

    /**
     * Sets {@link #address} to value after a {@code trim()} operation. Does <em>not</em> prevent it from ending up in
     * unsupported state ({@code "address" == null}).
     *
     * @param address new {@link #address}
     */
    public void setAddress(@Nullable String address) {
        this.address = Optional.ofNullable(address).map(String::trim).orElse(null);
    }

    public String getAddress() {
        return this.address;
    }

    public String getDescription() {
        return this.description;
    }

    public DeviceVendor getVendor() {
        return this.vendor;
    }

    public DeviceType getType() {
        return this.type;
    }

    public String getModel() {
        return this.model;
    }

    public String getZoneNumber() {
        return this.zoneNumber;
    }

    public boolean isManaged() {
        return this.managed;
    }

    public PushOutputGroupEntity getPushOutputGroup() {
        return this.pushOutputGroup;
    }

    public DeviceEntity getDevice() {
        return this.device;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setVendor(final DeviceVendor vendor) {
        this.vendor = vendor;
    }

    public void setType(final DeviceType type) {
        this.type = type;
    }

    public void setModel(final String model) {
        this.model = model;
    }

    public void setZoneNumber(final String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }

    public void setManaged(final boolean managed) {
        this.managed = managed;
    }

    public void setPushOutputGroup(final PushOutputGroupEntity pushOutputGroup) {
        this.pushOutputGroup = pushOutputGroup;
    }

    public void setDevice(final DeviceEntity device) {
        this.device = device;
    }

}
