package software.pritanor.dravevan.nms.impl.sync_operation;

import java.util.Objects;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.sync.DescriptionUpdatePolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.adapter.licensing.LicensingDeviceAction;

/**
 * Representation of a local device.
 * <p>
 * Domain:
 * <ul>
 *     <li>{@link ZoneId}</li>
 *     <li>{@link RequiredAction}</li>
 * </ul>
 *
 * @see ZoneId
 * @see RequiredAction
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class LocalDevice {

    private static final Logger log = LoggerFactory.getLogger(LocalDevice.class);

    private final Long id;
    private final String uuid;
    private final String remoteUuid;
    private final ZoneId zoneId;
    private final String address;
    private final String description;
    private final boolean managed;

    /**
     * Set only by the NMS sync; stays false until that sync has run for this device.
     */
    private boolean hasCorrespondingNmsDevice;

    /**
     * Required sync actions which have to be performed for the corresponding device.
     */
    private RequiredAction requiredAction = RequiredAction.NONE;
    /**
     * Result of the validation of {@link #requiredAction} by the licensing system.
     */
    private LicensingDeviceAction licensingDeviceAction = LicensingDeviceAction.UNKNOWN;

    /**
     * Construct a new {@link LocalDevice} instance.
     *
     * @param id          local database device id
     * @param uuid        local database device uuid
     * @param remoteUuid  remote device uuid
     * @param zoneId      zone id
     * @param address     device management address
     * @param description device description
     * @param managed     device managed flag
     * @return new {@link LocalDevice}
     */
    public static LocalDevice newInstance(@NonNull final Long id,
                                          @NonNull final String uuid,
                                          @Nullable final String remoteUuid,
                                          @NonNull final ZoneId zoneId,
                                          @NonNull final String address,
                                          @Nullable final String description,
                                          final boolean managed) {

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
     * Construct a new {@link LocalDevice} instance.
     * <p>
     * Used for new devices addition to a local database.
     *
     * @param localZone local zone for the corresponding device
     * @param nmsDevice corresponding device data
     * @return new {@link LocalDevice}
     */
    public static LocalDevice newInstance(final LocalZone localZone,
                                          final NmsDevice nmsDevice) {

        // A device not yet stored has no local id or uuid. Once CREATE is set, getUuid answers
        // with the licensing action's uuid instead.
        final LocalDevice newDevice = new LocalDevice(
                null,
                null,
                nmsDevice.getUuid(),
                localZone.getZoneId(),
                nmsDevice.getNmsAddress().getAddress(),
                nmsDevice.getDescription(),
                nmsDevice.isManaged()
        );

        // CREATE makes requiresLicenseAddition true and routes getUuid to the licensing action.
        newDevice.requiredAction = RequiredAction.CREATE;

        return newDevice;
    }

    /**
     * Construct a new {@link LocalDevice} instance.
     *
     * @param device database device data
     * @return new {@link LocalDevice}
     */
    public static LocalDevice newInstance(final DeviceEntity device) {

        // The entity's zone must be set; its id and uuid together form the ZoneId.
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
     * Return the device uuid.
     * <p>
     * Returns the {@link #uuid} by default; if a device creation is pending and a licensing action is set,
     * the uuid of the licensing action is returned.
     *
     * @return device uuid
     */
    public String getUuid() {
        // For a pending creation the stored uuid is null, so the licensing action's uuid is used
        // instead.
        if (requiredAction != null && requiredAction.getAction() == Action.CREATE && licensingDeviceAction != null) {
            return licensingDeviceAction.getUuid();
        } else {
            return uuid;
        }
    }

    /**
     * Synchronize license action (approval/denial) for the device.
     *
     * @param action {@link LicensingDeviceAction}
     */
    public void sync(final LicensingDeviceAction action) {

        log.debug("Setting licensing action '{}':'{}'", action, this);

        // Replaces any earlier result; every approval check reads only this latest one.
        this.licensingDeviceAction = action;
    }

    /**
     * Compares each tracked field with the NMS data and records the new values. Any difference
     * yields UPDATE, none yields NONE. This overwrites any earlier requiredAction, so calling it
     * after markForDeletion drops the DELETE.
     */
    @SuppressWarnings("ExtractMethodRecommender")
    public void sync(final LocalZone localZone,
                     final NmsDevice nmsDevice,
                     final DescriptionUpdatePolicy policy) {

        log.debug("Syncing '{}' to '{}', policy '{}'", this, nmsDevice, policy);

        // Marks the device as matched even when no field differs.
        this.hasCorrespondingNmsDevice = true;

        Action action = Action.NONE;

        // zoneId
        boolean updateZoneUuid = false;
        ZoneId newZoneUuid = null;
        if (!Objects.equals(zoneId, localZone.getZoneId())) {
            log.debug("Updating zone from '{}' to '{}'", zoneId, localZone.getZoneId());
            action = Action.UPDATE;

            updateZoneUuid = true;
            newZoneUuid = localZone.getZoneId();
        }

        // remoteUuid
        boolean updateRemoteUuid = false;
        String newRemoteUuid = null;
        if (!Objects.equals(remoteUuid, nmsDevice.getUuid())) {
            log.debug("Updating remote-uuid from '{}' to '{}'", remoteUuid, nmsDevice.getUuid());
            action = Action.UPDATE;

            updateRemoteUuid = true;
            newRemoteUuid = nmsDevice.getUuid();
        }

        // address
        boolean updateAddress = false;
        String newAddress = null;
        // Case-insensitive, so "Core-1.lan" against "core-1.lan" is not a change.
        if (!address.equalsIgnoreCase(nmsDevice.getNmsAddress().getAddress())) {
            log.debug("Updating address from '{}' to '{}'", address, nmsDevice.getNmsAddress());
            action = Action.UPDATE;

            updateAddress = true;
            newAddress = nmsDevice.getNmsAddress().getAddress();
        }

        // description
        boolean updateDescription = false;
        String newDescription = null;
        // The policy decides here, not plain equality, so differing descriptions may still be left
        // untouched.
        if (policy.shouldUpdate(description, nmsDevice.getDescription())) {
            log.debug("Updating description from '{}' to '{}'", description, nmsDevice.getDescription());
            action = Action.UPDATE;

            updateDescription = true;
            newDescription = nmsDevice.getDescription();
        }

        // managed
        boolean updateManaged = false;
        boolean newManaged = false;
        if (!Objects.equals(managed, nmsDevice.isManaged())) {
            log.debug("Updating managed flag from '{}' to '{}'", managed, nmsDevice.isManaged());
            action = Action.UPDATE;

            updateManaged = true;
            newManaged = nmsDevice.isManaged();
        }

        // Each flag pairs with its value; values whose flag is false stay null or false.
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
     * Check if any action regarding the licensing is required.
     * <p>
     * If this device needs to be created/deleted or updated in the licensing system.
     *
     * @return is any licensing action required
     */
    public boolean requiresLicenseSync() {
        return requiresLicenseAddition() || requiresLicenseUpdate() || requiresLicenseDeletion();
    }

    /**
     * Mark this device for deletion.
     */
    public void markForDeletion() {
        log.debug("Marking device for deletion '{}'", this);

        // Replaces any pending CREATE or UPDATE.
        requiredAction = RequiredAction.DELETE;
    }

    /**
     * Does this device require a licensing deletion.
     *
     * @return needs deletion
     */
    public boolean requiresLicenseDeletion() {
        return Objects.equals(requiredAction.getAction(), Action.DELETE);
    }

    /**
     * Has the license deletion for this device approved.
     *
     * @return deletion approved
     */
    public boolean isRequiredLicenseDeletionApproved() {
        return requiresLicenseDeletion() && isLicensingActionApproved();
    }

    /**
     * Does this device require a licensing addition.
     *
     * @return needs addition
     */
    public boolean requiresLicenseAddition() {
        return Objects.equals(requiredAction.getAction(), Action.CREATE);
    }

    /**
     * Has the license addition for this device approved.
     *
     * @return addition approved
     */
    public boolean isRequiredLicenseAdditionApproved() {
        return requiresLicenseAddition() && isLicensingActionApproved();
    }

    /**
     * Has the license addition for this device denied.
     *
     * @return addition denied
     */
    public boolean isRequiredLicenseAdditionDenied() {
        // Any result other than APPROVED counts as denied, including the state before licensing
        // has answered.
        return requiresLicenseAddition() && !isLicensingActionApproved();
    }

    /**
     * Does this device require updating.
     *
     * @return needs update
     */
    public boolean requiresUpdate() {
        return requiredAction.getAction() == Action.UPDATE;
    }

    /**
     * Does this device require a licensing update (address or zone change).
     *
     * @return needs licensing update
     */
    public boolean requiresLicenseUpdate() {
        // Only address or zone changes involve licensing; remote uuid, description or managed
        // changes alone do not.
        return requiresUpdate() && (requiredAction.isUpdateAddress() || requiredAction.isUpdateZoneId());
    }

    /**
     * Has the license update for this device denied.
     *
     * @return update denied
     */
    public boolean isRequiredLicenseUpdateDenied() {
        // Any non-APPROVED result counts as denied, so an update whose licensing has not run yet
        // reads as denied.
        return requiresLicenseUpdate() && !isLicensingActionApproved();
    }

    /**
     * Has the device been updated.
     * <p>
     * Checks the license update status.
     *
     * @return is device updated
     */
    public boolean isUpdated() {
        // With a licensing update pending, approval decides. Otherwise any UPDATE counts as
        // updated, since it needs no license.
        if (requiresLicenseUpdate()) {
            // only if license update is required, we check the status, otherwise perform a regular check
            return isLicensingActionApproved();
        } else {
            return requiredAction.getAction() == Action.UPDATE;
        }
    }

    /**
     * Is the {@link #licensingDeviceAction} approved.
     *
     * @return is approved
     */
    private boolean isLicensingActionApproved() {
        // Relies on licensingDeviceAction being set; the field starts as UNKNOWN and is replaced
        // only through sync.
        return licensingDeviceAction.getActionResult().equals(ActionResult.APPROVED);
    }

}
