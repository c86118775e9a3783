/*
 * Applies a dynamic backup filter update by first writing it through the persistence port and then
 * publishing an application event that names the affected filter type. Spring listeners for that
 * event learn of the change only after persistence has returned.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_update;

import java.util.Collections;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersUpdatePersistence;
import net.dravevan._new.application.backup.domain.event.DynamicBackupFilterUpdatedEvent;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersUpdateUseCaseImpl implements DynamicBackupFiltersUpdateUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DynamicBackupFiltersUpdatePersistence updatePersistence;

    @Override
    public void updateBackupFilter(@NonNull final DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand) {
        // Logs the whole command through its Lombok toString, including the filter data.
        log.info("Updating dynamic backup filter '{}'", dynamicBackupFiltersUpdateCommand);

        // Runs before publishing: if persistence throws, no event goes out, so listeners never
        // react to an update that was not stored.
        updatePersistence.updateBackupFilter(dynamicBackupFiltersUpdateCommand);

        // The event holds an immutable one-element set with just this filter's type; the command's
        // backupFilter must be non-null, or this throws after the write has already happened.
        eventPublisher.publishEvent(new DynamicBackupFilterUpdatedEvent(Collections.singleton(dynamicBackupFiltersUpdateCommand.getBackupFilter().getType())));
    }

}
