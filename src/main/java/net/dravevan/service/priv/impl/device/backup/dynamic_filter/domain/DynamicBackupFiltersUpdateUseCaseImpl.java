/*
 * Updates a dynamic backup filter and announces the change. The command is logged and applied
 * through the persistence adapter, and then an update event is published with the filter's type.
 * The generated constructor requires both collaborators and null-checks them.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Collections;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersUpdatePersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersUpdateCommand;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.event.DynamicBackupFilterUpdatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
@AllArgsConstructor
public class DynamicBackupFiltersUpdateUseCaseImpl implements DynamicBackupFiltersUpdateUseCase {

    // logger
    private static final Logger log = LoggerFactory.getLogger(DynamicBackupFiltersUpdateUseCaseImpl.class);

    // Fields
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final DynamicBackupFiltersUpdatePersistence updatePersistence;

    @Override
    public void updateBackupFilter(@NonNull DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand) {
        log.info("Updating dynamic backup filter '{}'", dynamicBackupFiltersUpdateCommand);
        updatePersistence.updateBackupFilter(dynamicBackupFiltersUpdateCommand);
        // This runs only after persistence returns without throwing. The event holds a singleton
        // set whose type is taken from the command's filter, so it reflects the requested type,
        // not a value read back from storage.
        eventPublisher.publishEvent(new DynamicBackupFilterUpdatedEvent(Collections.singleton(dynamicBackupFiltersUpdateCommand.getBackupFilter().getType())));
    }
}
