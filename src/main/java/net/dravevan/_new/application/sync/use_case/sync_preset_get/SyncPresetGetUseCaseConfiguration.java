/*
 * Spring configuration that receives the preset persistence and the operation register through the
 * Lombok-generated constructor and wires them into a SyncPresetGetUseCaseImpl, which it exposes as
 * the SyncPresetGetUseCase bean.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.use_case.SyncOperationRegister;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class SyncPresetGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;


    /**
     * The bean takes this method's name, so any lookup by name must use
     * getSyncPresetDetailedViewUseCase.
     */
    @Bean
    SyncPresetGetUseCase getSyncPresetDetailedViewUseCase() {
        return SyncPresetGetUseCaseImpl.builder()
                .persistence(persistence)
                .operationRegister(operationRegister)
                .build();
    }
}
