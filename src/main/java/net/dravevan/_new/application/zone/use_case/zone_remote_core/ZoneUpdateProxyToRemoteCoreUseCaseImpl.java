/*
 * Switches a stored zone to the REMOTE_CORE proxy type and returns the remote core info it ends up
 * with. The zone is loaded from persistence, then changed on the licensing server. A new access
 * key and core id are generated and written onto the zone, which is then saved. The zone's device
 * jobs are discarded and its core connection is rebuilt. A ZoneUpdatedEvent is published last. A
 * zone that already uses REMOTE_CORE is left untouched.
 */
package net.dravevan._new.application.zone.use_case.zone_remote_core;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.RemoteCoreInfoModel;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.domain.event.ZoneUpdatedEvent;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.zone.ProxyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.AccessKeyHolder;

/**
 * Zone proxy update use case that performs a proxy change to REMOTE_CORE.
 */
@Builder
public final class ZoneUpdateProxyToRemoteCoreUseCaseImpl implements ZoneUpdateProxyToRemoteCoreUseCase {

    private static final Logger log = LoggerFactory.getLogger(ZoneUpdateProxyToRemoteCoreUseCaseImpl.class);

    @NonNull
    private final ZonePersistence persistence;
    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final LicensingAdapter licensingAdapter;
    @NonNull
    private final AccessKeyFactory accessKeyFactory;

    /**
     * Updates zone to REMOTE_CORE. If the zone already uses REMOTE_CORE, its stored remote core info is returned.
     *
     * @param command {@link ZoneUpdateProxyToRemoteCoreCommand}
     * @return {@link Result} with the remote core info
     */
    @Override
    public Result<RemoteCoreInfoModel> zoneProxyToRemote(@NonNull ZoneUpdateProxyToRemoteCoreCommand command) {
        log.debug("[zoneProxyToRemote] update zone proxy with command = '{}'", command);

        // A lookup failure, such as an unknown identity, is passed straight back with its error,
        // before any side effect.
        Result<ZoneModel> storedZone = persistence.findByIdentity(command.getIdentity());

        if (!storedZone.isSuccess()) {
            return Result.failure(storedZone.error());
        }

        Result<RemoteCoreInfoModel> remoteCoreInfoModelResult;
        if (!storedZone.get().getProxyType().equals(ProxyType.REMOTE_CORE)) {
            ZoneModel zone = storedZone.get();
            // The licensing server is updated before anything local. If it fails, the error is
            // returned and the zone is neither saved nor reconnected.
            Result<String> zoneUpdateResponse = licensingAdapter.update(persistence.findLicenseKey(), zone.getIdentity().getUuid(), null, null,
                ProxyType.REMOTE_CORE);
            if (!zoneUpdateResponse.isSuccess()) {
                return Result.failure(zoneUpdateResponse.error());
            }
            log.debug("Zone updated on licensing server '{}'", zone);

            // Each switch gets a freshly generated access key and core id from the factory, and
            // both go onto one new info model.
            AccessKeyHolder accessKeyHolder = accessKeyFactory.create();

            RemoteCoreInfoModel remoteCoreInfoModel = new RemoteCoreInfoModel();
            remoteCoreInfoModel.setAccessKey(accessKeyHolder.getAccessKey());
            remoteCoreInfoModel.setCoreId(accessKeyHolder.getCoreId());

            // The info is attached to the zone before saving, so the persisted zone carries the
            // same key and core id that are returned.
            zone.changeToRemoteZone(remoteCoreInfoModel);

            // The saved instance replaces the loaded one, and the later identity lookups read from
            // it.
            zone = persistence.save(zone);

            // Jobs are dropped for every device in the zone so none keep running under the old
            // proxy setup.
            Set<String> devicesUuid = persistence.findAllDevicesByZone(zone.getIdentity());

            coreApi.getOpManagement().discardDeviceJobByUuids(devicesUuid);

            // The old connection is deleted before a new one is created for the same zone uuid.
            // This replaces the connection rather than adding a second one.
            coreApi.getOpManagement().deleteConnection(zone.getIdentity().getUuid());

            coreApi.getOpManagement().createConnection(zone.getIdentity().getUuid(), true);

            // The event carries only the zone's id, and it is published after the save and the
            // connection changes.
            eventPublisher.publishEvent(new ZoneUpdatedEvent(zone.getIdentity().getId()));

            remoteCoreInfoModelResult = Result.success(remoteCoreInfoModel);
        } else {
            // On this path the licensing server and core are not called, and the info already
            // stored on the zone is returned.
            remoteCoreInfoModelResult = Result.success(storedZone.get().getRemoteCoreInfoModel());
        }

        log.debug("[zoneProxyToRemote] returning remoteCoreInfoModel '{}'", remoteCoreInfoModelResult);

        return remoteCoreInfoModelResult;
    }
}
