/*
 * Declares one operation that receives a DevicesWithAffectedConnector value when a zone's device
 * connectors change.
 */
package net.dravevan._new.infrastructure.core;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;

public interface CoreAdapter {

    void zone_devices_connectors_changed(DevicesWithAffectedConnector devicesWithAffectedConnector);
}
