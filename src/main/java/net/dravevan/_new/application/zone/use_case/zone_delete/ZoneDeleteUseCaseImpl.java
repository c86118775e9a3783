/*
 * Deletes a zone after two guards: it must exist and must not be the default zone. The licensing
 * server is told first; only on its success is the core connection dropped and the zone removed
 * from persistence, optionally toward a target zone. If persistence fails, the connection is
 * created again. Afterwards events report the removal, the updated target, affected devices and
 * each affected sync preset.
 */
package net.dravevan._new.application.zone.use_case.zone_delete;

import static net.dravevan.common.lang.Error.error;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.event.DevicesAffectedByZoneDeletionEvent;
import net.dravevan._new.application.zone.domain.event.ZoneRemovedEvent;
import net.dravevan._new.application.zone.domain.event.ZoneUpdatedEvent;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.DataErrorCodes;
import net.dravevan.common.lang.DataMessages;
import net.dravevan.common.lang.Result;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.nms.spi.event.SyncPresetUpdatedEvent;

@Slf4j
@Builder
public final class ZoneDeleteUseCaseImpl implements ZoneDeleteUseCase {

    @NonNull
    private final ZonePersistence persistence;
    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final LicensingAdapter licensingAdapter;

    @Override
    public Result<?> delete(@NonNull ZoneDeleteCommand command) {
        log.debug("[delete] deleting zone with command = '{}'", command);

        var zoneToRemove = persistence.findByIdentity(command.getZoneToRemove());
        // A failed lookup is returned unchanged, so the caller sees the persistence error.
        if (!zoneToRemove.isSuccess()) {
            log.debug("[delete] returning '{}'", zoneToRemove);
            return zoneToRemove;
        }

        // The default zone is refused with ENTITY_UNREMOVABLE before anything external is
        // contacted.
        if (zoneToRemove.isSuccess() && zoneToRemove.get().getIsDefault()) {
            var result = Result.failure(
                    error(DataErrorCodes.ENTITY_UNREMOVABLE, DataMessages.DEFAULT_ZONE_UNREMOVABLE.toString()));
            log.debug("[delete] returning = '{}'", result);
            return result;
        }

        // A missing target zone is passed to licensing as a null UUID.
        var licenseResponse = licensingAdapter.delete(
                persistence.findLicenseKey(),
                command.getZoneToRemove().getUuid(),
                command.getTargetZone() != null ? command.getTargetZone().getUuid() : null);

        if (licenseResponse.isSuccess()) {
            // The connection is dropped before the database delete and recreated just below if
            // that delete fails, keeping core and database in step.
            coreApi.getOpManagement().deleteConnection(command.getZoneToRemove().getUuid());
            var deleteResponse = persistence.delete(command.getZoneToRemove(), command.getTargetZone());
            if (!deleteResponse.isSuccess()) {
                coreApi.getOpManagement().createConnection(command.getZoneToRemove().getUuid());
                var result = Result.failure(deleteResponse.error());
                log.debug("[delete] returning '{}'", result);
                return result;
            }

            // Values of the zone device map go to the job discard call, while its keys go to the
            // affected-devices event further down.
            if (MapUtils.isNotEmpty(deleteResponse.get().getZoneDevices())) {
                coreApi.getOpManagement()
                        .discardDeviceJobByUuids(deleteResponse.get().getZoneDevices().values());
            }

            eventPublisher.publishEvent(new ZoneRemovedEvent(deleteResponse.get().getZoneToRemove().getId()));

            if (deleteResponse.get().getTargetZone() != null) {
                eventPublisher.publishEvent(new ZoneUpdatedEvent(deleteResponse.get().getTargetZone().getId()));
            }

            if (MapUtils.isNotEmpty(deleteResponse.get().getZoneDevices())) {
                // The last argument is true when no target zone came back from the delete.
                eventPublisher.publishEvent(new DevicesAffectedByZoneDeletionEvent(deleteResponse.get().getZoneToRemove().getId(),
                        deleteResponse.get().getZoneDevices().keySet(),
                        deleteResponse.get().getTargetZone() == null));
            }

            if (CollectionUtils.isNotEmpty(deleteResponse.get().getAffectedSyncPresets())) {
                deleteResponse.get().getAffectedSyncPresets()
                        .forEach(id -> eventPublisher.publishEvent(new SyncPresetUpdatedEvent(id)));
            }

            log.debug("[delete] zone successfully deleted");
            // Success carries the Void class object rather than a result value.
            return Result.success(Void.class);
        }

        // Reached only when licensing refused the deletion; nothing else has been changed at this
        // point.
        var result = Result.failure(licenseResponse.error());
        log.debug("[delete] returning '{}'", result);
        return result;
    }
}
