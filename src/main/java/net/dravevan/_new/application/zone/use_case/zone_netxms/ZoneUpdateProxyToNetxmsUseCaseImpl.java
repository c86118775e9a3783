/*
 * Moves a zone onto a NetXMS agent proxy. The zone is loaded by identity and its proxy info is
 * compared with settings built from the command; matching settings return the zone untouched.
 * Otherwise the licensing server is updated when needed, then the zone is changed and saved, its
 * devices' jobs are discarded, its connection is rebuilt and an update event is published.
 */
package net.dravevan._new.application.zone.use_case.zone_netxms;

import java.util.Objects;
import java.util.Set;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.NetxmsProxyInfoModel;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.use_case.event.ZoneUpdatedEvent;
import net.dravevan.business.core.CoreApi;
import net.dravevan.data.schema.zone.ProxyType;

import org.springframework.context.ApplicationEventPublisher;

@lombok.extern.slf4j.Slf4j
@lombok.RequiredArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.Builder
public final class ZoneUpdateProxyToNetxmsUseCaseImpl implements ZoneUpdateProxyToNetxmsUseCase {
    @lombok.NonNull
    private final ZonePersistence persistence;
    @lombok.NonNull
    private final CoreApi coreApi;
    @lombok.NonNull
    private final ApplicationEventPublisher eventPublisher;
    @lombok.NonNull
    private final LicensingAdapter licensingAdapter;

    @Override
    public Result<ZoneModel> zoneProxyToNetxms(@lombok.NonNull final ZoneUpdateProxyToNetxmsCommand command) {
        log.debug("[zoneProxyToNetxms] update zone proxy with command = '{}'", command);

        Result<ZoneModel> result = persistence.findByIdentity(command.getIdentity());

        // The new settings are built before the lookup result is checked and are simply dropped if
        // the lookup failed.
        final NetxmsProxyInfoModel newNetxmsProxyModel = new NetxmsProxyInfoModel();
        newNetxmsProxyModel.setAddress(command.getAddress());
        newNetxmsProxyModel.setPort(command.getPort());
        newNetxmsProxyModel.setUsername(command.getUsername());
        newNetxmsProxyModel.setPassword(command.getPassword());
        newNetxmsProxyModel.setTcpProxyNodeId(command.getTcpProxyNodeId());

        if (!result.isSuccess()) {
            return Result.failure(result.error());
        }

        ZoneModel zone = result.get();
        // The comparison uses the proxy info model's equals, so resending identical settings skips
        // every step below and still returns success.
        if(!Objects.equals(zone.getNetxmsProxyInfoModel(), newNetxmsProxyModel)) {

            // For example, a zone already on NETXMS_AGENT with a new address skips the licensing
            // call, while a zone with any other proxy type must first be accepted by the licensing
            // server; a failure there returns before anything local changes.
            if (!Objects.equals(zone.getProxyType(), ProxyType.NETXMS_AGENT)) {
                final Result<String> zoneUpdateResponse =
                        licensingAdapter.update(
                                persistence.findLicenseKey(),
                                zone.getIdentity().getUuid(),
                                null,
                                null,
                                ProxyType.NETXMS_AGENT);

                if (!zoneUpdateResponse.isSuccess()) {
                    return Result.failure(zoneUpdateResponse.error());
                }

                log.debug("Zone updated on licensing server '{}'", zone);
            }

            zone.changeToNetxmsZone(newNetxmsProxyModel);
            // The instance returned by save is used from here on.
            zone = persistence.save(zone);

            final Set<String> devicesUuid = persistence.findAllDevicesByZone(zone.getIdentity());
            coreApi.getOpManagement().discardDeviceJobByUuids(devicesUuid);

            // The connection is deleted and recreated only after the save, so it is rebuilt once
            // the new settings are persisted.
            coreApi.getOpManagement().deleteConnection(zone.getIdentity().getUuid());
            coreApi.getOpManagement().createConnection(zone.getIdentity().getUuid(), true);

            // The event carries the zone's id, not its UUID.
            eventPublisher.publishEvent(new ZoneUpdatedEvent(zone.getIdentity().getId()));
        }

        result = Result.success(zone);
        log.debug("[zoneProxyToNetxms] returning zoneModel '{}'", result);
        return result;
    }
}
