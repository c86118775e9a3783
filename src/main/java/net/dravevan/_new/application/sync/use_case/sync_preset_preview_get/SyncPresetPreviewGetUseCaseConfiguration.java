/*
 * Spring configuration that builds the preview use case from the injected preset persistence and
 * operation register and exposes it as the SyncPresetPreviewGetUseCase bean.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_preview_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SyncPresetPreviewGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;


    @Bean
    SyncPresetPreviewGetUseCase getSyncPresetPreviewUseCase() {
        return SyncPresetPreviewGetUseCaseImpl.builder()
                .persistence(persistence)
                .operationRegister(operationRegister)
                .build();
    }
}
