/*
 * Deletes dynamic backup filters and publishes one removal event naming the types of what was
 * deleted. The persistence adapter does the removal and returns the affected entities, and their
 * types are collected into a set for the event. The event is published only after the deletion
 * call returns without throwing.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersDeletePersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersDeleteCommand;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.event.DynamicBackupFilterRemovedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
@AllArgsConstructor
public class DynamicBackupFiltersDeleteUseCaseImpl implements DynamicBackupFiltersDeleteUseCase {

    // logger
    private static final Logger log = LoggerFactory.getLogger(DynamicBackupFiltersDeleteUseCaseImpl.class);

    // Fields
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DynamicBackupFiltersDeletePersistence deletePersistence;

    @Override
    public void deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand dynamicBackupFiltersDeleteCommand) {
        log.info("Deleting backup filter '{}'", dynamicBackupFiltersDeleteCommand);
        // The event is built from these returned entities rather than from the command, so it
        // names the types of the filters that persistence reports as removed.
        final Set<DynamicBackupFilterEntity> filters = deletePersistence.deleteBackupFilter(dynamicBackupFiltersDeleteCommand);

        // Types collapse in the set: two removed filters of the same type give a one-element set,
        // and an empty result still publishes an event, just with an empty set.
        eventPublisher.publishEvent(new DynamicBackupFilterRemovedEvent(filters
                .stream()
                .map(DynamicBackupFilterEntity::getType)
                .collect(Collectors.toSet())));
    }
}
