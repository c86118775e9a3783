/*
 * Creates a zone by chaining four steps through Result: register it with the licensing server
 * under the stored license key, save it locally under the UUID that server returns, open a core
 * connection for that UUID, then publish a ZoneCreatedEvent with the local id. The command's proxy
 * type decides what proxy data is saved with the zone.
 */
package net.dravevan._new.application.zone.use_case.zone_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.zone.adapter.licensing.LicensingAdapter;
import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.domain.NetxmsProxyInfoModel;
import net.dravevan._new.application.zone.domain.RemoteCoreInfoModel;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan._new.application.zone.domain.event.ZoneCreatedEvent;
import net.dravevan.business.core.CoreApi;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.zone.ProxyType;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.tcp.security.AccessKeyFactory;
import software.pritanor.tcp.security.AccessKeyHolder;

@Slf4j
@Builder
public final class ZoneCreateUseCaseImpl implements ZoneCreateUseCase {

    @NonNull
    private final ZonePersistence persistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final CoreApi coreApi;
    @NonNull
    private final AccessKeyFactory accessKeyFactory;
    @NonNull
    private final LicensingAdapter licensingAdapter;

    @Override
    public Result<Identity> create(@NonNull ZoneCreateCommand command) {
        log.debug("[create] creating zone with command '{}'", command);

        // createZoneInLocalDatabase itself returns a Result, so map wraps it into
        // Result<Result<Identity>>; createCoreConnection works on that inner Result, and the final
        // flatMap with publishEvent unwraps one level back to Result<Identity>.
        var result = Result.success(persistence.findLicenseKey())
                .flatMap(licenseKey -> this.createZoneOnLicensingServer(licenseKey, command))
                .map(r -> this.createZoneInLocalDatabase(r, command))
                .map(this::createCoreConnection)
                .flatMap(this::publishEvent);

        log.debug("[create] returning '{}'", result);

        return result;
    }

    /**
     * Reads the id without a success check because createZoneInLocalDatabase only ever returns
     * Result.success.
     */
    private Result<Identity> publishEvent(Result<Identity> identity) {
        eventPublisher.publishEvent(new ZoneCreatedEvent(identity.get().getId()));
        return identity;
    }

    private Result<Identity> createCoreConnection(Result<Identity> identity) {
        // The connection is keyed by the UUID that came from the licensing server, not by the
        // local id.
        coreApi.getOpManagement().createConnection(identity.get().getUuid(), true);
        return identity;

    }

    private Result<String> createZoneOnLicensingServer(String licenseKey, ZoneCreateCommand command) {
        return licensingAdapter.create(licenseKey,
                command.getName(),
                command.getNumber(),
                command.getProxyType());
    }

    private Result<Identity> createZoneInLocalDatabase(String zoneUuid, ZoneCreateCommand command) {
        var zone = new ZoneModel(zoneUuid, command.getName(), command.getNumber(), command.getDescription());

        // Any proxy type other than these two saves the zone without proxy info.
        if (command.getProxyType() == ProxyType.REMOTE_CORE) {
            // If the user has requested a proxy zone, the access key must be created.
            AccessKeyHolder accessKeyHolder = accessKeyFactory.create();

            // Key and core id both come from the one generated holder, so they stay paired.
            var info = new RemoteCoreInfoModel();
            info.setAccessKey(accessKeyHolder.getAccessKey());
            info.setCoreId(accessKeyHolder.getCoreId());
            zone.changeToRemoteZone(info);
        } else if (command.getProxyType() == ProxyType.NETXMS_AGENT) {
            NetxmsProxyInfoModel netxmsProxyInfoModel = new NetxmsProxyInfoModel();
            // Address, port, credentials and proxy node id are copied from the command, whose
            // NetXMS info must be set for this proxy type.
            netxmsProxyInfoModel.setAddress(command.getNetxmsProxyInfo().getAddress());
            netxmsProxyInfoModel.setPort(command.getNetxmsProxyInfo().getPort());
            netxmsProxyInfoModel.setUsername(command.getNetxmsProxyInfo().getUsername());
            netxmsProxyInfoModel.setPassword(command.getNetxmsProxyInfo().getPassword());
            netxmsProxyInfoModel.setTcpProxyNodeId(command.getNetxmsProxyInfo().getTcpProxyNodeId());
            zone.changeToNetxmsZone(netxmsProxyInfoModel);
        }

        // The reassignment matters: the returned Identity is taken from the instance that save
        // hands back.
        zone = persistence.save(zone);
        return Result.success(zone.getIdentity());
    }
}
