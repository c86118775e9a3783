/*
 * Applies new retention settings to the stored push retention. It fetches the current record,
 * copies over each field from the command that differs, and then acts only when something changed.
 * In that case it saves the record, publishes a PushRetentionUpdateEvent, and reconfigures
 * DeletePushJobService. A failed fetch is returned as is, and nothing is saved or published.
 */
package net.dravevan._new.application.push.use_case.retention_update;

import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.event.PushRetentionUpdateEvent;
import net.dravevan.common.lang.Result;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.system.service.impl.DeletePushJobService;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
public final class PushRetentionUpdateUseCaseImpl implements PushRetentionUpdateUseCase {

    @NonNull
    private final PushPersistence pushPersistence;
    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final DeletePushJobService deletePushJobService;

    @Override
    public Result<PushRetention> update(final PushRetentionUpdateCommand command) {
        log.debug("[update] updating push retention, command = '{}'", command);

        final Result<PushRetention> fetchPushRetentionResult = pushPersistence.getPushRetention();
        if (fetchPushRetentionResult.isSuccess()) {
            final PushRetention retention = fetchPushRetentionResult.get();

            // Each field is compared on its own, so updated becomes true if any field differs. For
            // example, with stored enabled=true and a command of enabled=false with the same
            // policy and value, only setEnabled runs and updated becomes true.
            boolean updated = false;
            if (!Objects.equals(command.getEnabled(), retention.isEnabled())) {
                log.debug("Updating enabled to = '{}'", command.getEnabled());
                retention.setEnabled(command.getEnabled());
                updated = true;
            }
            if (!Objects.equals(command.getPolicy(), retention.getPolicy())) {
                log.debug("Updating policy to = '{}'", command.getPolicy());
                retention.setPolicy(command.getPolicy());
                updated = true;
            }
            if (!Objects.equals(command.getRetentionValue(), retention.getRetentionValue())) {
                log.debug("Updating retention value to = '{}'", command.getRetentionValue());
                retention.setRetentionValue(command.getRetentionValue());
                updated = true;
            }

            // If nothing differs, there is no save, no event and no change to the service. The
            // fetched record is returned unchanged.
            if (updated) {
                // The record is saved before the event is published and before the service is
                // given the new retention.
                pushPersistence.saveRetention(retention);

                eventPublisher.publishEvent(new PushRetentionUpdateEvent(retention));

                // The service is stopped and given the new retention, and runs again only while
                // the retention is enabled.
                deletePushJobService.stop();
                deletePushJobService.setRetention(retention);

                if (retention.isEnabled()) {
                    deletePushJobService.start();
                }
            }

            // The same instance that was fetched, and possibly changed and saved, is returned.
            return Result.success(retention);
        } else {
            log.warn("[update] returning error ='{}'", fetchPushRetentionResult);
            return fetchPushRetentionResult;
        }
    }
}
