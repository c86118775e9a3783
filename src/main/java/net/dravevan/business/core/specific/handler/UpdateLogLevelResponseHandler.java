/*
 * Reacts to a core's reply to a log-level change. On success it only logs the level now set for
 * the zone. On error it writes a fallback level onto the zone, and onto every embedded-proxy zone
 * when that zone is embedded, then multicasts one LogLevelChangeEvent covering them all.
 */
package net.dravevan.business.core.specific.handler;

import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.specific.event.LogLevelChangeEvent;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.core_api.other.logging.UpdateLogLevelResponse;

@Builder
public class UpdateLogLevelResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(UpdateLogLevelResponseHandler.class);

    @NonNull
    private final CoreEventMulticaster eventMulticaster;

    @NonNull
    private final ZoneRepository zoneRepo;

    /**
     * revertLogLevel is a private call on this same instance, so its lookups and entity changes
     * run inside this transaction.
     */
    @Transactional
    public void handleResponse(UpdateLogLevelResponse response) {

        log.trace("Handling '{}'", response);

        // A non-null error is the only failure signal. The success branch logs nothing when the
        // zone uuid is unknown.
        if (response.getError() != null) {
            log.warn("Failed to change log level '{}'", response.getError());
            revertLogLevel(response);
        } else {
            zoneRepo.findByUuid(response.getZoneId())
                    .ifPresent(z -> log.info("Core logging level has been set to '{}' for zone with number '{}'", response.getCurrentLogLevel(), z.getNumber()));
        }
    }

    private void revertLogLevel(UpdateLogLevelResponse response) {

        log.trace("Reverting log level in zone '{}'", response.getZoneId());

        // The set keeps insertion order, so the originating zone stays first and is not added
        // again when the embedded lookup returns an equal entity.
        Set<ZoneEntity> affectedZones = Sets.newLinkedHashSet();

        String zoneUuid = response.getZoneId();
        LogLevel currentLogLevel = response.getCurrentLogLevel();

        Optional<ZoneEntity> zoneOpt = zoneRepo.findByUuid(zoneUuid);

        if (zoneOpt.isPresent()) {

            ZoneEntity zone = zoneOpt.get();

            // With no level in the response, the stored level is flipped: stored INFO gives TRACE,
            // and any other value gives INFO.
            if (currentLogLevel == null) {
                currentLogLevel = getOppositeLogLevel(zone.getLogLevel());
            }

            zone.setLogLevel(currentLogLevel);

            affectedZones.add(zone);

            // Embedded-proxy zones are changed together: every zone of that type gets the same
            // level and is included in the event.
            if (ProxyType.EMBEDDED == zone.getProxyType()) {

                Set<ZoneEntity> zones = zoneRepo.findAllByProxyType(ProxyType.EMBEDDED);

                for (ZoneEntity z : zones) {
                    z.setLogLevel(currentLogLevel);
                    affectedZones.add(z);
                }
            }

            LogLevelChangeEvent event = new LogLevelChangeEvent(affectedZones, currentLogLevel, response.getError());
            eventMulticaster.multicastEvent(event);
        } else {
            log.warn("Zone not found");
        }
    }

    private LogLevel getOppositeLogLevel(LogLevel logLevel) {

        // todo upravi pri pridani dalsich logLevel
        if (logLevel == LogLevel.INFO) {
            return LogLevel.TRACE;
        }
        return LogLevel.INFO;
    }
}
