/*
 * Registers the lookup of all sync preset previews as a Spring bean, wiring in the persistence
 * adapter and operation register received through constructor injection.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_previews_get;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCase;

@Configuration
@AllArgsConstructor
public class SyncPresetPreviewsGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;

    @Bean
    SyncPresetPreviewsGetUseCase getSyncPresetPreviewsUseCase() {

        // If either field were null, the @NonNull checks in the implementation's constructor would
        // throw NullPointerException when build() runs.
        return SyncPresetPreviewsGetUseCaseImpl.builder()
                .persistence(persistence)
                .operationRegister(operationRegister)
                .build();
    }
}
