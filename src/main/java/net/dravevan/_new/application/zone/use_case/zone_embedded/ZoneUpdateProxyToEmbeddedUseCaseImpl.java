/*
 * Switches a zone to the embedded proxy type. It loads the zone by identity and stops early with
 * the lookup error if that fails. If the zone is already embedded, it skips all side effects and
 * just reports the identity, so repeated calls are harmless. Otherwise it updates licensing first,
 * then saves the changed model. Next it discards the zone's device jobs, rebuilds the zone
 * connection through the core operation management, and publishes a zone-updated event.
 */
package net.dravevan._new.application.zone.use_case.zone_embedded;

import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.domain.event.ZoneUpdatedEvent;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.zone.ProxyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
public final class ZoneUpdateProxyToEmbeddedUseCaseImpl implements ZoneUpdateProxyToEmbeddedUseCase {

    private static final Logger log = LoggerFactory.getLogger(ZoneUpdateProxyToEmbeddedUseCaseImpl.class);

    @NonNull
    private final ZonePersistence persistence;

    @NonNull
    private final LicensingAdapter licensingAdapter;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final CoreApi coreApi;

    @Override
    public Result<?> zoneUpdateProxyToEmbedded(ZoneUpdateProxyToEmbeddedCommand command) {
        log.debug("[zoneUpdateProxyToEmbedded] setting zone proxy type to embedded with command '{}'", command);

        // The lookup error is passed through unchanged, so callers see the persistence failure
        // itself.
        Result<ZoneModel> modelResult = persistence.findByIdentity(command.getIdentity());

        if (!modelResult.isSuccess()) {
            return Result.failure(modelResult.error());
        }

        ZoneModel zoneModel = modelResult.get();

        // The already-embedded case falls straight through to the success result, with no
        // licensing call, save, connection change or event.
        if (!Objects.equals(zoneModel.getProxyType(), ProxyType.EMBEDDED)) {

            // Licensing is updated before anything is saved, so a licensing failure leaves the
            // stored zone untouched.
            Result<String> licensingUpdateResult = licensingAdapter.update(
                    persistence.findLicenseKey(),
                    command.getIdentity().getUuid(),
                    null,
                    null,
                    ProxyType.EMBEDDED
            );
            // An early return here means the model is never changed or persisted.
            if (!licensingUpdateResult.isSuccess()) {
                return Result.failure(licensingUpdateResult.error());
            }

            zoneModel.changeToEmbeddedZone();
            // The saved model replaces the local one, so the identity used below and returned
            // comes from what persistence gave back.
            zoneModel = persistence.save(zoneModel);
            Set<String> deviceUuids = persistence.findAllDevicesByZone(command.getIdentity());
            // The connection is deleted and then created again, in that order, after the zone's
            // device jobs are dropped.
            coreApi.getOpManagement().discardDeviceJobByUuids(deviceUuids);
            coreApi.getOpManagement().deleteConnection(zoneModel.getIdentity().getUuid());
            coreApi.getOpManagement().createConnection(zoneModel.getIdentity().getUuid(), true);

            // The event is published only after the save and the connection rebuild have run.
            eventPublisher.publishEvent(new ZoneUpdatedEvent(zoneModel.getIdentity().getId()));
        }

        // On success the result carries the zone identity rather than the model, so it is Result
        // of Identity behind the wildcard type.
        Result<Identity> result = Result.success(zoneModel.getIdentity());

        log.debug("[zoneUpdateProxyToEmbedded] returning '{}'", result);

        return result;
    }

}
