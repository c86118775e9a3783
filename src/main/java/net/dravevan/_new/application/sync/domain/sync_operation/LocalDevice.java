/*
 * Local record of a device that a sync pass compares against a device reported by the NMS and then
 * tags with the change it needs. It is built from a stored Device, from explicit values, or as a
 * creation candidate from an NmsDevice. Then sync(LocalZone, NmsDevice, policy) or markForDeletion
 * sets requiredAction, and sync(LicensingDeviceAction) stores the licensing outcome. The query
 * methods combine these two pieces of state; the approval and denial checks read the licensing
 * action, which stays at its UNKNOWN default until it is stored. The identity fields are final, so
 * pending changes are held only in requiredAction.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

import java.util.Objects;

import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.licensing.LicensingDeviceAction;
import net.dravevan.schema.Device;
import net.dravevan.schema.ImportedDeviceDescriptionUpdatePolicy;

@ToString
@EqualsAndHashCode
@Slf4j
public final class LocalDevice {

    @Getter
    private final Long id;

    /**
     * Lombok generates no getter for this field because getUuid is written out below.
     */
    @Getter
    private final String uuid;

    @Getter
    private final String remoteUuid;

    @Getter
    private final ZoneId zoneId;

    @Getter
    private final String address;

    @Getter
    private final String description;

    @Getter
    private final boolean managed;

    /**
     * Set true by the NMS sync and never reset, so it stays false for devices that sync was never
     * called on.
     */
    @Getter
    private boolean hasCorrespondingNmsDevice;

    /**
     * Starts at NONE. It is replaced by the NMS sync or by markForDeletion, and it is set to
     * CREATE for devices built from an NmsDevice.
     */
    @Getter
    private RequiredAction requiredAction = RequiredAction.NONE;

    /**
     * Stays UNKNOWN until the licensing outcome is stored with sync(LicensingDeviceAction).
     */
    @Getter
    private LicensingDeviceAction licensingDeviceAction = LicensingDeviceAction.UNKNOWN;


    private LocalDevice(final Long id,
                        final String uuid,
                        final String remoteUuid,
                        final ZoneId zoneId,
                        final String address,
                        final String description,
                        final boolean managed) {
        this.id = id;
        this.uuid = uuid;
        this.remoteUuid = remoteUuid;
        this.zoneId = zoneId;
        this.address = address;
        this.description = description;
        this.managed = managed;
    }

    public static LocalDevice newInstance(@NonNull Long id,
                                          @NonNull String uuid,
                                          @Nullable String remoteUuid,
                                          @NonNull ZoneId zoneId,
                                          @NonNull String address,
                                          @Nullable String description,
                                          boolean managed) {
        return new LocalDevice(
                id,
                uuid,
                remoteUuid,
                zoneId,
                address,
                description,
                managed
        );
    }

    /**
     * Creation candidate. Id and uuid stay null because nothing is stored yet; remote uuid,
     * address, description and managed flag are copied from the NMS device.
     */
    public static LocalDevice newInstance(LocalZone localZone, NmsDevice nmsDevice) {
        LocalDevice newDevice = new LocalDevice(
                null,
                null,
                nmsDevice.getUuid(),
                localZone.getZoneId(),
                nmsDevice.getNmsAddress().getAddress(),
                nmsDevice.getDescription(),
                nmsDevice.isManaged()
        );

        // getUuid and requiresLicenseAddition read this mark.
        newDevice.requiredAction = RequiredAction.CREATE;
        return newDevice;
    }

    /**
     * Rebuilds a local device from a stored Device, keeping its id and uuid and wrapping its
     * zone's id and uuid into a ZoneId; requiredAction stays NONE.
     */
    public static LocalDevice newInstance(Device device) {
        return new LocalDevice(
                device.getId(),
                device.getUuid(),
                device.getRemoteUuid(),
                ZoneId.newInstance(device.getZone().getId(), device.getZone().getUuid()),
                device.getAddress(),
                device.getDescription(),
                device.isManaged()
        );
    }

    /**
     * Every other case, including a null requiredAction or licensing action, returns the stored
     * field, which is null for devices built from an NmsDevice.
     */
    public String getUuid() {
        // devices to be created take the uuid assigned by the licensing action
        if (requiredAction == null
                || requiredAction.getAction() != Action.CREATE
                || licensingDeviceAction == null) {
            return this.uuid;
        } else {
            return this.licensingDeviceAction.getUuid();
        }
    }

    /**
     * Stores the outcome that the approval and denial checks read. A null here makes those checks
     * throw NullPointerException, though getUuid tolerates it.
     */
    public void sync(LicensingDeviceAction action) {
        log.debug("Setting licensing action '{}':'{}'", action, this);
        this.licensingDeviceAction = action;
    }

    /**
     * Compares each field with the NMS device and the target zone, and for each difference records
     * a flag plus the new value and sets action to UPDATE. The device's own fields are not
     * touched, so the changes exist only in the RequiredAction built at the end. Any earlier
     * requiredAction, including a create or delete mark, is overwritten.
     */
    public void sync(LocalZone localZone, NmsDevice nmsDevice, ImportedDeviceDescriptionUpdatePolicy policy) {
        log.debug("Syncing '{}' to '{}', policy '{}'", this, nmsDevice, policy);
        hasCorrespondingNmsDevice = true;

        Action action = Action.NONE;

        boolean updateZoneUuid = false;
        ZoneId newZoneUuid = null;
        if (!Objects.equals(this.zoneId, localZone.getZoneId())) {
            log.debug("Updating zone from '{}' to '{}'", this.zoneId, localZone.getZoneId());

            action = Action.UPDATE;
            updateZoneUuid = true;
            newZoneUuid = localZone.getZoneId();
        }

        boolean updateRemoteUuid = false;
        String newRemoteUuid = null;
        if (!Objects.equals(this.remoteUuid, nmsDevice.getUuid())) {
            log.debug("Updating remote-uuid from '{}' to '{}'", this.remoteUuid, nmsDevice.getUuid());

            action = Action.UPDATE;
            updateRemoteUuid = true;
            newRemoteUuid = nmsDevice.getUuid();
        }

        boolean updateAddress = false;
        String newAddress = null;
        // Addresses compare case-insensitively, so 'Host-A' against 'host-a' leaves the address
        // alone; this.address must not be null here.
        if (!this.address.equalsIgnoreCase(nmsDevice.getNmsAddress().getAddress())) {
            log.debug("Updating address from '{}' to '{}'", this.address, nmsDevice.getNmsAddress());

            action = Action.UPDATE;
            updateAddress = true;
            newAddress = nmsDevice.getNmsAddress().getAddress();
        }

        boolean updateDescription = false;
        String newDescription = null;
        // Whether a differing description is taken over is left to the import policy instead of a
        // plain comparison.
        if (policy.shouldUpdate(this.description, nmsDevice.getDescription())) {
            log.debug("Updating description from '{}' to '{}'", this.description, nmsDevice.getDescription());

            action = Action.UPDATE;
            updateDescription = true;
            newDescription = nmsDevice.getDescription();
        }

        boolean updateManaged = false;
        boolean newManaged = false;
        // Both booleans are boxed, so this is a plain value comparison.
        if (!Objects.equals(this.managed, nmsDevice.isManaged())) {
            log.debug("Updating managed flag from '{}' to '{}'", this.managed, nmsDevice.isManaged());

            action = Action.UPDATE;
            updateManaged = true;
            newManaged = nmsDevice.isManaged();
        }

        // With no difference, every flag is false, every new value is null or false, and the
        // action stays NONE.
        requiredAction = RequiredAction.newInstance(
                action,
                updateZoneUuid,
                newZoneUuid,
                updateRemoteUuid,
                newRemoteUuid,
                updateAddress,
                newAddress,
                updateDescription,
                newDescription,
                updateManaged,
                newManaged
        );
    }

    /**
     * Only zone or address updates count as license updates, so a change of remote uuid,
     * description or managed flag alone needs no license sync.
     */
    public boolean requiresLicenseSync() {
        return requiresLicenseAddition()
                || requiresLicenseUpdate()
                || requiresLicenseDeletion();
    }

    /**
     * Replaces any pending create or update with a delete.
     */
    public void markForDeletion() {
        log.debug("Marking device for deletion '{}'", this);
        this.requiredAction = RequiredAction.DELETE;
    }

    public boolean requiresLicenseDeletion() {
        return Objects.equals(requiredAction.getAction(), Action.DELETE);
    }

    public boolean isRequiredLicenseDeletionApproved() {
        return requiresLicenseDeletion() && isLicensingActionApproved();
    }

    public boolean requiresLicenseAddition() {
        return Objects.equals(requiredAction.getAction(), Action.CREATE);
    }

    public boolean isRequiredLicenseAdditionApproved() {
        return requiresLicenseAddition() && isLicensingActionApproved();
    }

    public boolean isRequiredLicenseAdditionDenied() {
        return requiresLicenseAddition() && !isLicensingActionApproved();
    }

    public boolean requiresUpdate() {
        return (requiredAction.getAction() == Action.UPDATE);
    }

    public boolean requiresLicenseUpdate() {
        // Example: an UPDATE whose only change is the description returns false here, because only
        // address and zone changes are checked.
        return requiresUpdate() && (requiredAction.isUpdateAddress() || requiredAction.isUpdateZoneId());
    }

    public boolean isRequiredLicenseUpdateDenied() {
        return requiresLicenseUpdate() && !isLicensingActionApproved();
    }

    /**
     * Example: an address change that licensing did not approve reports false, while a
     * description-only update reports true without consulting licensing.
     */
    public boolean isUpdated() {
        final boolean updated;
        if (requiresLicenseUpdate()) {
            updated = isLicensingActionApproved();
        } else {
            updated = requiredAction.getAction() == Action.UPDATE;
        }
        return updated;
    }

    /**
     * Reads the stored licensing outcome, which begins as the UNKNOWN default.
     */
    private boolean isLicensingActionApproved() {
        return licensingDeviceAction.getActionResult().equals(ActionResult.APPROVED);
    }
}
