/*
 * Creates a dynamic backup filter in two ordered steps. The whole command goes to the persistence
 * adapter first. A creation event carrying the new filter's type is published afterwards. If the
 * persistence call throws, the method exits before publishing, so no event is sent for a filter
 * that was not stored.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_create;

import java.util.Collections;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersCreatePersistence;
import net.dravevan._new.application.backup.domain.event.DynamicBackupFilterCreatedEvent;

import org.springframework.context.ApplicationEventPublisher;

@Slf4j
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersCreateUseCaseImpl implements DynamicBackupFiltersCreateUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NotNull
    private final DynamicBackupFiltersCreatePersistence createPersistence;

    @Override
    public void createBackupFilter(@NonNull DynamicBackupFiltersCreateCommand dynamicBackupFiltersCreateCommand) {
        log.info("Creating new dynamic backup filter '{}'", dynamicBackupFiltersCreateCommand);

        createPersistence.createBackupFilter(dynamicBackupFiltersCreateCommand);

        // The event holds a set of types, so the single type of the created filter is wrapped in a
        // one-element set.
        eventPublisher.publishEvent(new DynamicBackupFilterCreatedEvent(Collections.singleton(dynamicBackupFiltersCreateCommand.getBackupFilter().getType())));
    }
}
