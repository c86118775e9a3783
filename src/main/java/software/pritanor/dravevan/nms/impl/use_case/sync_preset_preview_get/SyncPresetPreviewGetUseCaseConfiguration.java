/*
 * Registers the lookup of a single preset preview as a Spring bean, built from the injected
 * persistence adapter and operation register.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_preview_get;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCase;

@Configuration
@AllArgsConstructor
public class SyncPresetPreviewGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;

    @Bean
    SyncPresetPreviewGetUseCase getSyncPresetPreviewUseCase() {
        // Lombok's @NonNull on the implementation's fields makes build() throw
        // NullPointerException if either injected dependency is null, which fails context startup.
        return SyncPresetPreviewGetUseCaseImpl.builder()
                .persistence(persistence)
                .operationRegister(operationRegister)
                .build();
    }
}
