/*
 * Collects the counters reported for one sync run, filled from a monitoring-system snapshot and a
 * local-system snapshot, plus the last error seen. All counters start at zero, and each update
 * call recomputes its counters from the given system and overwrites the earlier values rather than
 * adding to them.
 */
package net.dravevan._new.application.sync.domain.sync_operation;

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

    public static SyncOperationProgress newInstance() {
        return new SyncOperationProgress();
    }

    /**
     * A later error replaces an earlier one, and passing null clears it.
     */
    public void onError(final Error error) {
        this.error = error;
    }

    public void update(NetworkMonitoringSystem nmsSystem) {
        nmsDeviceCount = nmsSystem.getDeviceCount();
        nmsDeviceWithInvalidAddressCount = nmsSystem.getDeviceCount(NmsDevice::hasInvalidAddress);
    }

    /**
     * The six counts are taken independently, so nothing here keeps them disjoint or makes them
     * add up to a total.
     */
    public void update(LocalSystem localSystem) {
        localDeviceAdditionCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseAdditionApproved);
        localDeviceAdditionRejectedCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseAdditionDenied);
        alreadyPresentInDravevanCount = localSystem.getDeviceCount(LocalDevice::isHasCorrespondingNmsDevice);
        localDeviceUpdateCount = localSystem.getDeviceCount(LocalDevice::isUpdated);
        localDeviceUpdateRejectedCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseUpdateDenied);
        localDeviceDeletedCount = localSystem.getDeviceCount(LocalDevice::isRequiredLicenseDeletionApproved);
    }
}
