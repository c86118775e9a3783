package net.dravevan._new.application.sync.adapter.licensing;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.sync.domain.sync_operation.LocalSystem;

/**
 * Types implementing this interface are communication parties towards the license
 * server and are capable of remove, create and update devices.
 */
public interface LicensingServer {

    /**
     * Executes machine to machine communication with the licensing server and
     * creates and updates devices. Performs the necessary
     * operations to get the {@link LocalSystem} system on par with the available licensing
     * server instance.
     *
     * @param localSystem local system that needs to be synchronized
     * @return {@link Result} containing {@link LicensingServerSync} holding status of
     * all the devices along with their zone.
     */
    Result<LicensingServerSync> createAndUpdate(LocalSystem localSystem);

    /**
     * Executes machine to machine communication with the licensing server and
     * creates, updates and deletes devices for the {@link LocalSystem} to get it in
     * sync with the available licensing server instance.
     *
     * @param localSystem local system that needs to be synchronized
     * @return {@link Result} containing {@link LicensingServerSync} holding status of
     * all the devices along with their zone.
     */
    Result<LicensingServerSync> createUpdateAndDelete(LocalSystem localSystem);
}
