/*
 * Creates a dynamic backup filter and then announces it. The command is logged, handed to the
 * persistence adapter, and a creation event carrying the new filter's type is published through
 * Spring's event publisher. The event is sent only after the persistence call returns normally, so
 * a thrown failure leaves no event behind. The publisher field is null-checked by the generated
 * constructor.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain;

import java.util.Collections;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.DynamicBackupFiltersCreatePersistence;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersCreateCommand;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.event.DynamicBackupFilterCreatedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

@Builder
@AllArgsConstructor
public class DynamicBackupFiltersCreateUseCaseImpl implements DynamicBackupFiltersCreateUseCase {

    // logger
    private static final Logger log = LoggerFactory.getLogger(DynamicBackupFiltersCreateUseCaseImpl.class);

    // Fields
    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NotNull
    private final DynamicBackupFiltersCreatePersistence createPersistence;

    @Override
    public void createBackupFilter(@NonNull DynamicBackupFiltersCreateCommand dynamicBackupFiltersCreateCommand) {
        log.info("Creating new dynamic backup filter '{}'", dynamicBackupFiltersCreateCommand);
        createPersistence.createBackupFilter(dynamicBackupFiltersCreateCommand);
        // The event wraps a one-element, immutable set holding just this filter's type, which
        // gives it the same set shape the delete path publishes.
        eventPublisher.publishEvent(new DynamicBackupFilterCreatedEvent(Collections.singleton(dynamicBackupFiltersCreateCommand.getBackupFilter().getType())));
    }
}
