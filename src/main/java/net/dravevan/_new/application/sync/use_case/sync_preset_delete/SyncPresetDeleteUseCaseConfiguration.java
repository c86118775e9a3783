/*
 * Spring configuration that exposes the delete use case as a bean. Lombok's constructor receives
 * the event publisher, preset persistence, NMS scheduler and operation register from the
 * container. The bean method then hands each of them to the implementation's builder, which
 * rejects nulls.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_delete;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.scheduler.NmsSyncScheduler;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AllArgsConstructor
public class SyncPresetDeleteUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence syncPresetPersistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    /**
     * Passed on as the register that the delete use case checks before deleting.
     */
    @NonNull
    private final SyncOperationRegister importOperationRegister;

    /**
     * The bean is registered under this method's name and typed by the interface, so injection
     * points see only SyncPresetDeleteUseCase.
     */
    @Bean
    SyncPresetDeleteUseCase deleteSyncPresetUseCase() {

        return SyncPresetDeleteUseCaseImpl.builder()
                .eventPublisher(this.eventPublisher)
                .persistence(this.syncPresetPersistence)
                .nmsSyncScheduler(this.nmsSyncScheduler)
                .importOperationRegister(this.importOperationRegister)
                .build();
    }
}
