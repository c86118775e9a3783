/*
 * Exposes the lookup of a single sync preset as a Spring bean. The implementation is built from
 * the persistence adapter and the operation register, which Spring injects through the
 * Lombok-generated constructor.
 */
package software.pritanor.dravevan.nms.impl.use_case.sync_preset_get;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.use_case.SyncOperationRegister;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_get.SyncPresetGetUseCase;

@Configuration
@AllArgsConstructor
public class SyncPresetGetUseCaseConfiguration {

    @NonNull
    private final SyncPresetPersistence persistence;
    @NonNull
    private final SyncOperationRegister operationRegister;

    @Bean
    SyncPresetGetUseCase getSyncPresetDetailedViewUseCase() {
        // Both builder fields are @NonNull, so if either dependency were null, build() would throw
        // NullPointerException at startup.
        return SyncPresetGetUseCaseImpl.builder()
                .persistence(persistence)
                .operationRegister(operationRegister)
                .build();
    }
}
