/*
 * Synchronises a local system with the licensing server and reports failure as a result value
 * instead of throwing. Each entry point runs the inherited delete, update and create steps in a
 * fixed order against the same local system. It then merges the returned zone sets into the first
 * set and wraps that set in a LicensingServerSync.
 */
package net.dravevan._new.application.sync.adapter.licensing;

import java.util.Set;

import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.LicensingErrorCodes;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;

@Slf4j
@SuperBuilder
public final class LicensingServerImpl extends AbstractLicensingServer implements LicensingServer {

    /**
     * An exception from either step yields a COMMUNICATION_ERROR failure carrying the exception
     * message. Zones from an update that already completed are then not reported if the create
     * step throws.
     */
    @Override
    public Result<LicensingServerSync> createAndUpdate(LocalSystem integrationSystem) {
        Set<LicensingZone> updatedDevices;
        Set<LicensingZone> newDevices;
        try {
            updatedDevices = doUpdate(integrationSystem);
            newDevices = doCreate(integrationSystem);
        } catch (Exception e) {
            log.warn("Failed to synchronize licensing server", e);
            return Result.failure(Error.error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        }
        merge(updatedDevices, newDevices);
        return Result.success(LicensingServerSync.newInstance(updatedDevices));
    }

    /**
     * Deletion runs first, and the deleted set becomes the returned set after both merges.
     */
    @Override
    public Result<LicensingServerSync> createUpdateAndDelete(LocalSystem integrationSystem) {
        Set<LicensingZone> deletedDevices;
        Set<LicensingZone> updatedDevices;
        Set<LicensingZone> newDevices;
        try {
            deletedDevices = doDelete(integrationSystem);
            updatedDevices = doUpdate(integrationSystem);
            newDevices = doCreate(integrationSystem);
        } catch (Exception e) {
            log.warn("Failed to synchronize licensing server", e);
            return Result.failure(Error.error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        }
        merge(deletedDevices, updatedDevices);
        merge(deletedDevices, newDevices);
        return Result.success(LicensingServerSync.newInstance(deletedDevices));
    }
}
