/*
 * Spring configuration that wires the preset-previews query. Its constructor receives the preset
 * persistence port and the operation register, and Lombok's @NonNull makes it reject a null for
 * either. The single bean method passes both into the implementation's builder.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_previews_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SyncPresetPreviewsGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;

    @NonNull
    private final SyncOperationRegister operationRegister;

    /**
     * The bean is declared with the interface type, so injection points receive
     * SyncPresetPreviewsGetUseCase rather than the implementation class.
     */
    @Bean
    SyncPresetPreviewsGetUseCase getSyncPresetPreviewsUseCase() {
        return SyncPresetPreviewsGetUseCaseImpl
                .builder()
                .persistence(persistence)
                .operationRegister(operationRegister)
                .build();
    }
}
