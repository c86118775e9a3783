/*
 * Serves zone lookups and zone-tag links on top of Spring Data repositories. Lookups by identity
 * are mapped to Zone models through ZoneMapper and wrapped in a single page. tag and unTag build
 * one link row per tag identity and save or delete them all in one batch call. Empty input lists
 * return success without touching the database. Repository failures are logged at debug level and
 * rethrown, so errors reach callers as exceptions, not as failed OperationResult values.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.repository.zone.ZoneToTagRepository;
import net.dravevan.data.schema.zone.ZoneEntityToTagEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.zone.Zone;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

@Slf4j
@Component
@AllArgsConstructor
public class ZoneDatabaseServiceImpl implements ZoneDatabaseService {

    @NonNull
    private final ZoneRepository zoneRepository;
    @NonNull
    private final ZoneMapper zoneMapper;
    @NonNull
    private final ZoneToTagRepository zoneToTagRepository;
    @NonNull
    private final TagRepository tagRepository;

    @Override
    public OperationResult<Page<Zone>> findAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[findAllByIdentityIn] identities = '{}'", identities);

        // Short-circuits an empty identity list to an empty page without running a query.
        if (identities.isEmpty()) {
            log.debug("[findAllByIdentityIn] returning = '{}'", Collections.emptyList());
            return OperationResult.ofSuccess(new PageImpl<>(Collections.emptyList()));
        }

        final List<Zone> zones;

        try {
            zones = zoneRepository.findByIdentityIn(identities).stream().map(zoneMapper::toModel).collect(Collectors.toList());
        } catch (Exception e) {
            log.debug("[findAllByIdentityIn] failed ", e);
            throw e;
        }

        // A PageImpl built from a plain list holds every match as one page, so its total equals
        // the list size and no paging limit applies.
        final PageImpl<Zone> zonePage = new PageImpl<>(zones);

        log.debug("[findAllByIdentityIn] returning = '{}'", zonePage);

        return OperationResult.ofSuccess(zonePage);
    }

    @Override
    public OperationResult<Void> tag(@NonNull Identity zoneIdentity, @NonNull List<Identity> tagIdentities) {
        log.debug("[tag] zone identity = '{}', tag identities = '{}'", zoneIdentity, tagIdentities);

        // No link rows are written for an empty list; the result is still a success with a null
        // payload.
        if (tagIdentities.isEmpty()) {
            log.debug("[tag] returning success due to empty tag identities");
            return OperationResult.ofSuccess(null);
        }

        // Each tag identity becomes one link row keyed by the zone's id and the tag's id, e.g.
        // zone 7 with tags 3 and 9 gives the pairs (7, 3) and (7, 9).
        final List<ZoneEntityToTagEntity> entities = tagIdentities.stream()
                .map(tagIdentity -> new ZoneEntityToTagEntity(zoneIdentity.getId(), tagIdentity.getId()))
                .collect(Collectors.toList());

        try {
            zoneToTagRepository.saveAll(entities);
        } catch (Exception e) {
            log.debug("[tag] failed ", e);
            throw e;
        }

        log.debug("[tag] returning success");

        return OperationResult.ofSuccess(null);
    }

    @Override
    public OperationResult<Void> unTag(@NonNull Identity zoneIdentity, @NonNull List<Identity> tagIdentities) {
        log.debug("[unTag] zone identity = '{}', tag identities = '{}'", zoneIdentity, tagIdentities);

        if (tagIdentities.isEmpty()) {
            log.debug("[unTag] returning success due to empty tag identities");
            return OperationResult.ofSuccess(null);
        }

        // Link rows are built exactly as in tag, so unTag with the same arguments targets the same
        // zone-tag pairs that tag saved.
        final List<ZoneEntityToTagEntity> entities = tagIdentities.stream()
                .map(tagIdentity -> new ZoneEntityToTagEntity(zoneIdentity.getId(), tagIdentity.getId()))
                .collect(Collectors.toList());

        try {
            zoneToTagRepository.deleteAll(entities);
        } catch (Exception e) {
            log.debug("[unTag] failed ", e);
            throw e;
        }

        log.debug("[unTag] returning success");

        return OperationResult.ofSuccess(null);
    }
}
