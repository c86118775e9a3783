/*
 * Collects devices into four change categories (remote uuid, managed uuid, address, description)
 * and reports them as merged sets. Each category set is created lazily on its first add, so a null
 * field means that category received nothing, which is what isEmpty relies on. The union getters
 * build fresh HashSets, so a device added to several categories appears once, as decided by
 * DeviceEntity's equals and hashCode.
 */
package net.dravevan.business.device.persistence;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import net.dravevan.data.schema.device.DeviceEntity;

public class UpdatedDevices {

    private Set<DeviceEntity> remoteUuidUpdated;
    private Set<DeviceEntity> managedUuidUpdated;
    private Set<DeviceEntity> addressUpdated;
    private Set<DeviceEntity> descriptionUpdated;

    public void addRemoteUuidUpdated(DeviceEntity device) {
        if (remoteUuidUpdated == null) {
            remoteUuidUpdated = Sets.newHashSet();
        }
        remoteUuidUpdated.add(device);
    }

    public void addAddressUpdated(DeviceEntity device) {
        if (addressUpdated == null) {
            addressUpdated = Sets.newHashSet();
        }
        addressUpdated.add(device);
    }

    public void addManagedUpdated(DeviceEntity device) {
        if (managedUuidUpdated == null) {
            managedUuidUpdated = Sets.newHashSet();
        }
        managedUuidUpdated.add(device);
    }

    public void addDescriptionUpdated(DeviceEntity device) {
        if (descriptionUpdated == null) {
            descriptionUpdated = Sets.newHashSet();
        }
        descriptionUpdated.add(device);
    }

    /**
     * Example: device A added as remote-uuid and address updated, and B as description updated,
     * gives {A, B}. The set is new, so changing it leaves this object untouched.
     */
    public Set<DeviceEntity> getUpdatedDevices() {
        Set<DeviceEntity> result = Sets.newHashSet();

        if (remoteUuidUpdated != null) {
            result.addAll(remoteUuidUpdated);
        }

        if (managedUuidUpdated != null) {
            result.addAll(managedUuidUpdated);
        }

        if (addressUpdated != null) {
            result.addAll(addressUpdated);
        }

        if (descriptionUpdated != null) {
            result.addAll(descriptionUpdated);
        }

        return result;
    }

    /**
     * Leaves out both uuid categories and returns a new set, empty when neither address nor
     * description received a device.
     */
    public Set<DeviceEntity> getAddressOrDescriptionUpdatedDevices() {
        Set<DeviceEntity> result = Sets.newHashSet();

        if (addressUpdated != null) {
            result.addAll(addressUpdated);
        }

        if (descriptionUpdated != null) {
            result.addAll(descriptionUpdated);
        }

        return result;
    }

    public boolean isEmpty() {
        return remoteUuidUpdated == null && managedUuidUpdated == null && addressUpdated == null &&
                descriptionUpdated == null;
    }

    /**
     * Unlike the union getters, this returns the internal set itself when present, so later
     * address adds show through it. With no address adds it returns an immutable empty set.
     */
    public Set<DeviceEntity> getAddressUpdatedDevices() {
        if (addressUpdated == null) {
            return Collections.emptySet();
        }

        return addressUpdated;
    }
}
