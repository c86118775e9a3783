package software.pritanor.dravevan.nms.impl.adapter.licensing;

import net.dravevan.common.lang.Result;

import software.pritanor.dravevan.nms.impl.sync_operation.LocalSystem;

/**
 * API for external licensing servers
 */
public interface LicensingServer {

    /**
     * Sync Devices with external server. New devices will be created and existing devices will be updated.
     *
     * @param localSystem
     *         Grouped devices from local system
     * @return wrapped new and modified devices that were billed on external server from local system
     */
    Result<LicensingServerSync> createAndUpdate(LocalSystem localSystem);

    /**
     * Sync Devices with external server. New devices will be created and existing devices will be updated or deleted.
     *
     * @param localSystem
     *         grouped devices from local system
     * @return wrapped new, modified and removed devices that were billed on external server from local system
     */
    Result<LicensingServerSync> createUpdateAndDelete(LocalSystem localSystem);
}
