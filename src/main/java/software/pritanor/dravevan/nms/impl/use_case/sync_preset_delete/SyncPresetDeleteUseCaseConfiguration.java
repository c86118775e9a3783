/*
 * Declares a Spring configuration that builds the SyncPresetDeleteUseCase bean from the event
 * publisher, preset persistence, sync scheduler and operation register it receives by constructor
 * injection.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_delete;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.scheduler.NmsSyncScheduler;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_delete.SyncPresetDeleteUseCase;

@Configuration
@RequiredArgsConstructor
public class SyncPresetDeleteUseCaseConfiguration {

    @NonNull
    private final ApplicationEventPublisher eventPublisher;

    @NonNull
    private final SyncPresetPersistence syncPresetPersistence;

    @NonNull
    private final NmsSyncScheduler nmsSyncScheduler;

    @NonNull
    private final SyncOperationRegister importOperationRegister;

    @Bean
    SyncPresetDeleteUseCase deleteSyncPresetUseCase() {
        // The register is passed on as importOperationRegister, which the implementation checks
        // before deleting. build() throws NullPointerException if any dependency is null.
        return SyncPresetDeleteUseCaseImpl.builder()
                .eventPublisher(this.eventPublisher)
                .persistence(this.syncPresetPersistence)
                .nmsSyncScheduler(this.nmsSyncScheduler)
                .importOperationRegister(this.importOperationRegister)
                .build();
    }
}
