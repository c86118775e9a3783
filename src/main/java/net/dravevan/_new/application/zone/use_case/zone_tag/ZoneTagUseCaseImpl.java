/*
 * Applies tags to zones through persistence and announces the outcome as Spring application
 * events. A failed persistence result is returned unchanged and publishes nothing. On success, one
 * event is published for devices whose connectors are affected. One update event covers all
 * changed zones, followed by a tags-changed event for each changed zone. The persistence result is
 * returned as is.
 */
package net.dravevan._new.application.zone.use_case.zone_tag;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.event.ZoneTagAffectedDevicesEvent;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public final class ZoneTagUseCaseImpl implements ZoneTagUseCase {

    private static final Logger log = LoggerFactory.getLogger(ZoneTagUseCaseImpl.class);

    @NonNull
    private final ZonePersistence zonePersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<DevicesWithAffectedConnector> tag(@NonNull ZoneTagCommand command) {
        log.debug("[tag] tagging zone(s) with command '{}'", command);

        // All tagging is done by persistence, and it works out which devices and zones the change
        // touches.
        Result<DevicesWithAffectedConnector> result = zonePersistence.tag(command.getZoneIdentities(), command.getTagIdentities());

        if (result.isSuccess()) {
            DevicesWithAffectedConnector devicesWithAffectedConnector = result.get();

            // Null and empty collections both count as empty here. A single
            // ZoneTagAffectedDevicesEvent is published when at least one of the two device groups
            // has entries.
            if (CollectionUtils.isNotEmpty(devicesWithAffectedConnector.getDevicesUsingDefaultConnector()) ||
                CollectionUtils.isNotEmpty(devicesWithAffectedConnector.getDevicesUsingSinglePerTagConnector())
            ) {
                eventPublisher.publishEvent(new ZoneTagAffectedDevicesEvent(devicesWithAffectedConnector));
            }

            // For three updated zones this publishes one ZoneUpdateEvent holding all three, then
            // three ZoneTagsChangedEvents, one per zone id.
            if (CollectionUtils.isNotEmpty(devicesWithAffectedConnector.getUpdatedZones())) {
                eventPublisher.publishEvent(new ZoneUpdateEvent(devicesWithAffectedConnector.getUpdatedZones()));
                devicesWithAffectedConnector.getUpdatedZones().stream()
                    .map(AbstractEntity::getId)
                    .forEach(id -> eventPublisher.publishEvent(new ZoneTagsChangedEvent(id)));
            }
        }

        log.debug("[tag] returning result '{}'", result);
        return result;
    }
}
