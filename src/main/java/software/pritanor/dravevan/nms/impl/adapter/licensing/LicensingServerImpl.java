/*
 * Synchronizes the licensing server with a local system by running the inherited delete, update
 * and create steps in a fixed order, merging their zone sets and wrapping the outcome in a Result.
 * An exception thrown by any step stops the remaining steps and becomes a communication-error
 * failure carrying the exception message.
 */
package software.pritanor.dravevan.nms.impl.adapter.licensing;

import static net.dravevan.common.lang.Error.error;

import java.util.Set;

import lombok.experimental.SuperBuilder;

import net.dravevan.common.lang.LicensingErrorCodes;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;

@SuperBuilder
public final class LicensingServerImpl extends AbstractLicensingServer implements LicensingServer {

    private static final Logger log = LoggerFactory.getLogger(LicensingServerImpl.class);

    @Override
    public Result<LicensingServerSync> createAndUpdate(final LocalSystem localSystem) {
        final Set<LicensingZone> updatedDevices;
        final Set<LicensingZone> newDevices;

        // If doUpdate throws, doCreate never runs, and nothing here undoes an update that already
        // reached the server.
        try {
            updatedDevices = doUpdate(localSystem);
            newDevices = doCreate(localSystem);
        } catch (final Exception e) {
            log.warn("Failed to synchronize licensing server", e);
            return Result.failure(error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        }

        // The returned sync wraps only updatedDevices, as that set stands after this merge with
        // newDevices.
        merge(updatedDevices, newDevices);

        return Result.success(LicensingServerSync.newInstance(updatedDevices));
    }

    @Override
    public Result<LicensingServerSync> createUpdateAndDelete(final LocalSystem localSystem) {
        final Set<LicensingZone> deletedDevices;
        final Set<LicensingZone> updatedDevices;
        final Set<LicensingZone> newDevices;

        // Deletion runs before update and creation, and the result wraps deletedDevices after both
        // merges.
        try {
            deletedDevices = doDelete(localSystem);
            updatedDevices = doUpdate(localSystem);
            newDevices = doCreate(localSystem);
        } catch (final Exception e) {
            log.warn("Failed to synchronize licensing server", e);
            return Result.failure(error(LicensingErrorCodes.COMMUNICATION_ERROR, e.getMessage()));
        }

        merge(deletedDevices, updatedDevices);
        merge(deletedDevices, newDevices);

        return Result.success(LicensingServerSync.newInstance(deletedDevices));
    }
}
