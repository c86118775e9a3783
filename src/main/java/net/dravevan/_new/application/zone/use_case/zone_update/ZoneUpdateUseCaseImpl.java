/*
 * Updates a zone's name, number and description, and syncs name and number changes with the
 * licensing adapter before saving. It loads the stored zone and compares each field with
 * Objects.equals, so null-to-null counts as unchanged. A licensing failure stops the update before
 * anything is saved. Only when some field differs does it save and publish a ZoneUpdatedEvent; an
 * unchanged command still succeeds with the zone's identity.
 */
package net.dravevan._new.application.zone.use_case.zone_update;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.domain.event.ZoneUpdatedEvent;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public final class ZoneUpdateUseCaseImpl implements ZoneUpdateUseCase {

    @NonNull
    private final ZonePersistence persistence;

    @NonNull
    private final LicensingAdapter licensingAdapter;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @Override
    public Result<Identity> update(@NonNull ZoneUpdateCommand command) {
        log.debug("[update] updating zone with command '{}'", command);
        Result<ZoneModel> storedZone = persistence.findByIdentity(command.getIdentity());
        // A lookup failure is rewrapped with the same error because the Result type differs.
        if (!storedZone.isSuccess()) {
            return Result.failure(storedZone.error());
        }

        ZoneModel zoneModel = storedZone.get();

        boolean nameChanged = !Objects.equals(zoneModel.getName(), command.getName());
        boolean numberChanged = !Objects.equals(zoneModel.getNumber(), command.getNumber());
        
        if (nameChanged || numberChanged) {
            // The licensing call receives the new name and number but not the description, so a
            // description-only edit skips it; the final argument is passed as null.
            Result<String> update = licensingAdapter.update(persistence.findLicenseKey(), command.getIdentity().getUuid(), command.getName(), command.getNumber(), null);
            if (!update.isSuccess()) {
                log.debug("[update] returning '{}'", update.error());
                return Result.failure(update.error());
            }
        }

        boolean descriptionChanged = !Objects.equals(zoneModel.getDescription(), command.getDescription());
        if (nameChanged || numberChanged || descriptionChanged) {
            // All three setters run even when only one field differs, writing unchanged values
            // back.
            zoneModel.changeName(command.getName());
            zoneModel.changeNumber(command.getNumber());
            zoneModel.changeDescription(command.getDescription());

            persistence.save(zoneModel);

            eventPublisher.publishEvent(new ZoneUpdatedEvent(zoneModel.getIdentity().getId()));
        }

        Result<Identity> result = Result.success(zoneModel.getIdentity());
        log.debug("[update] returning '{}'", result);
        return result;
    }
}
