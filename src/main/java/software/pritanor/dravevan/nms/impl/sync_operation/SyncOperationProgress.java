/*
 * Holds one snapshot of a sync run's counters and error, read through Lombok getters and compared
 * field by field. The NetworkMonitoringSystem overload fills the two remote totals, and the
 * LocalSystem overload counts local devices by their flags. Each call overwrites fields rather
 * than adding to them, so values reflect the latest call.
 */
package software.pritanor.dravevan.nms.impl.sync_operation;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import net.dravevan.common.lang.Error;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class SyncOperationProgress {

    private Error error;
    private int nmsDeviceCount;
    private int nmsDeviceWithInvalidAddressCount;

    private int localDeviceAdditionCount;
    private int localDeviceAdditionRejectedCount;
    private int alreadyPresentInDravevanCount;

    private int localDeviceUpdateCount;
    private int localDeviceUpdateRejectedCount;
    private int localDeviceDeletedCount;

    /**
     * Replaces any earlier error, so only the last reported one is kept.
     */
    public void onError(Error error) {
        this.error = error;
    }

    public void update(NetworkMonitoringSystem nmsSystem) {
        this.nmsDeviceCount = nmsSystem.getDeviceCount();
        // Counts only the subset of NMS devices whose hasInvalidAddress is true, so it is never
        // larger than the total above.
        this.nmsDeviceWithInvalidAddressCount = nmsSystem.getDeviceCount(NmsDevice::hasInvalidAddress);
    }

    public void update(LocalSystem localSystem) {
        this.localDeviceAdditionCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseAdditionApproved);
        this.localDeviceAdditionRejectedCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseAdditionDenied);
        this.alreadyPresentInDravevanCount = localSystem.getDeviceCount(LocalDevice::isHasCorrespondingNmsDevice);

        this.localDeviceUpdateCount = localSystem.getDeviceCount(LocalDevice::isUpdated);
        this.localDeviceUpdateRejectedCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseUpdateDenied);
        this.localDeviceDeletedCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseDeletionApproved);
    }

    /**
     * The constructor is private, so this factory method is the only way to obtain an instance,
     * starting with zero counts and no error.
     */
    public static SyncOperationProgress newInstance() {
        return new SyncOperationProgress();
    }
}
