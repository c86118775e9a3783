/*
 * Deletes backup filters in two ordered steps. First the persistence adapter removes the filters
 * named by the command and returns them. Then one removal event is published carrying the distinct
 * types of those filters. If the delete throws, nothing is published.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_delete;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersDeletePersistence;
import net.dravevan._new.application.backup.domain.event.DynamicBackupFilterRemovedEvent;

import org.springframework.context.ApplicationEventPublisher;

import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;

@Slf4j
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersDeleteUseCaseImpl implements DynamicBackupFiltersDeleteUseCase {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;
    @NonNull
    private final DynamicBackupFiltersDeletePersistence deletePersistence;

    @Override
    public void deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand dynamicBackupFiltersDeleteCommand) {
        log.info("Deleting backup filter '{}'", dynamicBackupFiltersDeleteCommand);

        // The command holds only ids, so the filter types needed for the event come from the set
        // returned by persistence.
        Set<DynamicBackupFilter> filters = deletePersistence.deleteBackupFilter(dynamicBackupFiltersDeleteCommand);

        // Collecting into a set merges duplicate types. For example, deleted filters of types A, A
        // and B give the set {A, B}. An empty returned set still publishes an event, with an empty
        // type set.
        eventPublisher.publishEvent(new DynamicBackupFilterRemovedEvent(
                filters.stream()
                        .map(DynamicBackupFilter::getType)
                        .collect(Collectors.toSet())));
    }
}
