/*
 * Serves tag queries and updates from TagRepository behind the TagDatabaseService interface,
 * turning entities into Tag models through TagMapper. Every method follows the same path: it logs
 * the arguments at debug level and answers an empty identity list at once without touching the
 * repository. Otherwise it calls the repository, logs and rethrows any exception unchanged, and
 * wraps the result with OperationResult.ofSuccess. Failures therefore reach callers as exceptions
 * rather than as failed results.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.tag;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Service;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;

@Service
@Slf4j
@RequiredArgsConstructor
public class TagDatabaseServiceImpl implements TagDatabaseService {

    @NonNull
    private final TagRepository tagRepository;
    @NonNull
    private final TagMapper tagMapper;

    @Override
    public OperationResult<Page<Tag>> findAllByIdentityIn(@NonNull final List<Identity> identities) {
        log.debug("[findAllByIdentityIn] identities = '{}'", identities);

        // An empty list gives an empty page at once, so the repository is never called with an
        // empty list.
        if (identities.isEmpty()) {
            log.debug("[findAllByIdentityIn] returning = '{}'", Collections.emptyList());
            return OperationResult.ofSuccess(new PageImpl<>(Collections.emptyList()));
        }

        final List<Tag> tags;
        try {
            tags = tagRepository.findAllByIdentityIn(identities)
                    .stream()
                    .map(tagMapper::toModel)
                    .collect(Collectors.toList());
        } catch (final Exception e) {
            log.debug("[findAllByIdentityIn] failed ", e);
            throw e;
        }

        final PageImpl<Tag> tagPage = new PageImpl<>(tags);
        log.debug("[findAllByIdentityIn] returning = '{}'", tagPage);
        return OperationResult.ofSuccess(tagPage);
    }

    @Override
    public OperationResult<Long> countByZonesIn(@NonNull final List<Identity> zoneIdentities) {
        log.debug("[countByZonesIn] zone identities = '{}'", zoneIdentities);

        // With no zones given there is nothing to count, so zero is returned without a query.
        if (zoneIdentities.isEmpty()) {
            log.debug("[countByZonesIn] returning = 0");
            return OperationResult.ofSuccess(0L);
        }

        final long tagCount;
        try {
            tagCount = tagRepository.countByZonesIn(zoneIdentities);
        } catch (final Exception e) {
            log.debug("[countByZonesIn] failed ", e);
            throw e;
        }

        log.debug("[countByZonesIn] returning = '{}'", tagCount);
        return OperationResult.ofSuccess(tagCount);
    }

    @Override
    public OperationResult<Long> countDevicesAccountHasAccessTo(
            @NonNull final Identity accountIdentity,
            @NonNull final List<Identity> deviceIdentities) {
        log.debug(
                "[countDevicesAccountHasAccessTo] account identity = '{}', device identities = '{}'",
                accountIdentity,
                deviceIdentities
        );

        // With no devices to check the count is zero, and the account identity is not used.
        if (deviceIdentities.isEmpty()) {
            log.debug("[countDevicesAccountHasAccessTo] returning = 0");
            return OperationResult.ofSuccess(0L);
        }

        final long accessCount;
        try {
            // The repository's count is passed through unchanged as the success value.
            accessCount = tagRepository.countDevicesAccountHasAccessTo(accountIdentity, deviceIdentities);
        } catch (final Exception e) {
            log.debug("[countDevicesAccountHasAccessTo] failed ", e);
            throw e;
        }

        log.debug("[countDevicesAccountHasAccessTo] returning = '{}'", accessCount);
        return OperationResult.ofSuccess(accessCount);
    }

    @Override
    public OperationResult<Long> updateStrippingPolicy(@NonNull final List<Identity> identities, @NonNull final BackupStrippingPolicy newBackupStrippingPolicy) {
        log.debug("[updateStripingPolicy] identities = '{}', newBackupStrippingPolicy = '{}'", identities, newBackupStrippingPolicy);

        // An empty list updates nothing, so zero is reported without a repository call.
        if (identities.isEmpty()) {
            log.debug("[updateStripingPolicy] returning = 0");
            return OperationResult.ofSuccess(0L);
        }

        final long updateCount;
        try {
            // Whatever count the repository returns becomes the success value.
            updateCount = tagRepository.updateStrippingPolicy(identities, newBackupStrippingPolicy);
        } catch (final Exception e) {
            log.debug("[updateStripingPolicy] failed ", e);
            throw e;
        }

        log.debug("[updateStripingPolicy] returning = '{}'", updateCount);
        return OperationResult.ofSuccess(updateCount);
    }
}
