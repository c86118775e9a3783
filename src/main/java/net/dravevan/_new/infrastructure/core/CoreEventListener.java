/*
 * Forwards each zone-tag event about devices with affected connectors to the core adapter, passing
 * only the device and connector data the event carries, so the adapter decides whether discovery
 * runs.
 */
package net.dravevan._new.infrastructure.core;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

import net.dravevan._new.application.zone.domain.event.ZoneTagAffectedDevicesEvent;

import org.springframework.context.event.EventListener;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class CoreEventListener {

    CoreAdapter coreAdapter;

    @EventListener
    public void onEvent(ZoneTagAffectedDevicesEvent event) {
        onZoneUpdated(event);
    }

    private void onZoneUpdated(ZoneTagAffectedDevicesEvent event) {
        coreAdapter.zone_devices_connectors_changed(event.getDevicesWithAffectedConnector());
    }

}
