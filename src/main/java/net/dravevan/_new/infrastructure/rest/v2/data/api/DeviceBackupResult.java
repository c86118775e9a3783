/*
 * Counts of devices in each outcome of a backup request.
 */
package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class DeviceBackupResult {

    private Integer accepted;
    private Integer refused;
    private Integer sentForDiscovery;
    private Integer unManaged;

}
