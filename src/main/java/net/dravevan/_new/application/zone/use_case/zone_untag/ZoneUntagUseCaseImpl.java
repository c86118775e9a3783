/*
 * Removes tags from zones through the persistence port, then announces the consequences as Spring
 * application events. On success it publishes one device-affected event when either
 * affected-device list is non-empty. For any updated zones it then publishes one bulk update
 * event, followed by one tags-changed event per zone id. A failed Result is returned unchanged and
 * publishes nothing.
 */
package net.dravevan._new.application.zone.use_case.zone_untag;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.adapter.persistence.DevicesWithAffectedConnector;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.event.ZoneTagAffectedDevicesEvent;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.service.zone.event.ZoneUpdateEvent;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Builder
public final class ZoneUntagUseCaseImpl implements ZoneUntagUseCase {

    @NonNull
    ZonePersistence zonePersistence;

    @NonNull
    ApplicationEventPublisher eventPublisher;

    @Override
    public Result<DevicesWithAffectedConnector> untag(@NonNull ZoneUntagCommand command) {

        log.debug("[untag] untagging zone(s) with command '{}'", command);

        Result<DevicesWithAffectedConnector> result = zonePersistence.untag(command.getZoneIdentities(), command.getTagIdentities());

        if (result.isSuccess()) {
            DevicesWithAffectedConnector devicesWithAffectedConnector = result.get();
            // CollectionUtils.isNotEmpty treats null and empty alike, so null lists publish no
            // event; devices on either the default connector or a single-per-tag connector alone
            // are enough to trigger it.
            if (CollectionUtils.isNotEmpty(devicesWithAffectedConnector.getDevicesUsingDefaultConnector()) || CollectionUtils.isNotEmpty(devicesWithAffectedConnector.getDevicesUsingSinglePerTagConnector())) {
                eventPublisher.publishEvent(new ZoneTagAffectedDevicesEvent(devicesWithAffectedConnector));
            }

            if (CollectionUtils.isNotEmpty(devicesWithAffectedConnector.getUpdatedZones())) {
                eventPublisher.publishEvent(new ZoneUpdateEvent(devicesWithAffectedConnector.getUpdatedZones()));
                // Per-zone events follow the bulk ZoneUpdateEvent, in the order the persistence
                // returned the zones.
                devicesWithAffectedConnector.getUpdatedZones().stream()
                        .map(AbstractEntity::getId)
                        .forEach(id -> eventPublisher.publishEvent(new ZoneTagsChangedEvent(id)));
            }
        }

        log.debug("[untag] returning result '{}'", result);
        return result;
    }
}
