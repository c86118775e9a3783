/*
 * Deletes tags one by one through TagPersistence and splits the per-tag results into successes and
 * failures. If at least one tag was removed, it starts rediscovery of the affected devices and
 * then publishes account, device and tag-removed events. The call as a whole reports success, so
 * individual failures show only in the unsuccessful list of the returned TagDeleteUseCaseResult. A
 * rediscovery failure is logged, not returned.
 */
package net.dravevan._new.application.tag.use_case.tag_delete;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan._new.application.tag.adapter.persistence.impl.TagPersistenceDeleteResponse;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.system.service.impl.DiscoveryBackupService;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Implementation of {@link TagDeleteUseCase}
 */
@Slf4j
@Builder
public final class TagDeleteUseCaseImpl implements TagDeleteUseCase {

    @NonNull
    private final TagPersistence tagPersistence;

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DiscoveryBackupService discoveryBackupService;

    @Override
    public Result<TagDeleteUseCaseResult> delete(
            @NonNull
                    TagDeleteCommand command
    ) {

        // Each list keeps the raw persistence Result, so callers can inspect the response or error
        // for each tag.
        List<Result<TagPersistenceDeleteResponse>> successfulRemovals = new ArrayList<>();
        List<Result<TagPersistenceDeleteResponse>> unsuccessfulRemovals = new ArrayList<>();

        // A failed delete does not stop the loop; every identity in the command is attempted.
        for (Identity identity : command.getIdentities()) {

            Result<TagPersistenceDeleteResponse> tagRemovalResult = tagPersistence.delete(identity);

            if (tagRemovalResult.isSuccess()) {
                successfulRemovals.add(tagRemovalResult);
            } else {
                unsuccessfulRemovals.add(tagRemovalResult);
            }
        }

        // If nothing was removed, no rediscovery runs and no event is published, so an empty
        // command returns two empty lists.
        if (CollectionUtils.isNotEmpty(successfulRemovals)) {

            // re-discovery if necessary
            Set<Long> devicesToRediscover = successfulRemovals.stream()
                    .map(result -> result.get().getDevicesForRediscovery())
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());

            // The union skips null lists and duplicates; for example, removals listing devices
            // {1,2} and {2,3} yield {1,2,3}. Lookup runs only when that union is non-empty.
            if (CollectionUtils.isNotEmpty(devicesToRediscover)) {

                Result<?> resultAffectedDevices = rediscoverDevices(devicesToRediscover);

                // If looking up the devices fails, the error is logged. The tags were already
                // deleted, so the per-tag results and all tag events are still reported.
                if (!resultAffectedDevices.isSuccess()) {

                    log.warn("[delete] device rediscovery failed: '{}'", resultAffectedDevices.error());
                }
            }

            // who is affected by tag removal?
            Set<Long> accountsAffected = successfulRemovals.stream()
                    .map(result -> result.get().getAccountsAffectedByRemoval())
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());

            // Affected account ids are merged the same way, and one AccountTagsChangedEvent
            // carries the whole set instead of one event per tag.
            if (CollectionUtils.isNotEmpty(accountsAffected)) {
                eventPublisher.publishEvent(AccountTagsChangedEvent.builder()
                        .affectedAccounts(accountsAffected)
                        .build());
            }

            // The affected-device counts of all removals are summed, for example 2 and 3 give 5.
            // The sum is not deduplicated across tags.
            long affectedDevicesCount = successfulRemovals.stream()
                    .mapToLong(result -> result.get().getDevicesAffectedByTagRemovalCount())
                    .sum();

            // A single DeviceTagsChangedEvent without payload is published as soon as any device
            // was affected.
            if (affectedDevicesCount > 0) {
                eventPublisher.publishEvent(new DeviceTagsChangedEvent());
            }

            // Published once per call whenever at least one tag was removed, no matter how many.
            eventPublisher.publishEvent(new TagRemovedEvent());
        }

        // Always a success, even when every delete failed.
        Result<TagDeleteUseCaseResult> result = Result.success(TagDeleteUseCaseResult.builder()
                .successfulRemovals(successfulRemovals)
                .unsuccessfulRemovals(unsuccessfulRemovals)
                .build());

        log.debug("[delete] returning '{}'", result);

        return result;
    }

    /**
     * Asks persistence which device entities need discovery for the given ids and hands a
     * non-empty set to the asynchronous discovery service. An empty set counts as success without
     * starting discovery.
     */
    private Result<?> rediscoverDevices(
            Set<Long> devicesToRediscover
    ) {

        Result<Set<DeviceEntity>> devicesToRunDiscoveryResult = tagPersistence.getDevicesForDiscoveryAfterRemoval(devicesToRediscover);
        if (devicesToRunDiscoveryResult.isSuccess()) {

            if (CollectionUtils.isNotEmpty(devicesToRunDiscoveryResult.get())) {
                discoveryBackupService.discoveryAsync(devicesToRunDiscoveryResult.get());
            }

            // The value Void.class is never read, because delete checks only isSuccess and error.
            return Result.success(Void.class);
        }

        return Result.failure(devicesToRunDiscoveryResult.error());
    }
}
