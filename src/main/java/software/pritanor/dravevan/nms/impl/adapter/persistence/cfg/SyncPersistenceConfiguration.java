/*
 * Spring configuration that builds the sync operation and sync preset persistence beans from
 * injected collaborators; the same RepositoryProvider instance is handed to both builders.
 */
package software.pritanor.dravevan.nms.impl.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncOperationPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.impl.adapter.persistence.impl.SyncOperationPersistenceImpl;
import software.pritanor.dravevan.nms.impl.adapter.persistence.impl.SyncPresetPersistenceImpl;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@RequiredArgsConstructor
@Configuration
public class SyncPersistenceConfiguration {

    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final ModelMapper modelMapper;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Spring takes the bean name from the method name, so this bean is registered as
     * importPersistence; it receives the device service and mapper but not the ModelMapper.
     */
    @Bean
    SyncOperationPersistence importPersistence() {
        return SyncOperationPersistenceImpl.builder()
                .repositoryProvider(repoProvider)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }

    @Bean
    SyncPresetPersistence syncPresetPersistence() {
        // The ModelMapper is passed through the builder setter named mapper, and only this bean
        // uses it.
        return SyncPresetPersistenceImpl.builder()
                .mapper(modelMapper)
                .repositoryProvider(repoProvider)
                .build();
    }
}
