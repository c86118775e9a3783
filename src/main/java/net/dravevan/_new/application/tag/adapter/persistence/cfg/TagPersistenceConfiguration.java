/*
 * Creates the tag feature's TagPersistence bean. Spring injects eight collaborators through the
 * Lombok-generated all-arguments constructor, the only constructor. The bean method then hands
 * each one, unchanged, to the TagPersistenceImpl builder.
 */
package net.dravevan._new.application.tag.adapter.persistence.cfg;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan._new.application.tag.adapter.persistence.impl.TagPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.service.priv.impl.common.DeviceConnectorChangeResolver;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnectionDatabaseService;

@Configuration
@AllArgsConstructor
public class TagPersistenceConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final DeviceConnectorChangeResolver deviceConnectorChangeResolver;

    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;

    @NonNull
    private final DeviceConnectionDatabaseService deviceConnectionDatabaseService;

    @NonNull
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @NonNull
    private final DeviceMapper deviceMapper;

    /**
     * Package-private visibility is enough for Spring to call this bean method, and the bean is a
     * singleton under the default scope.
     */
    @Bean
    TagPersistence tagPersistence() {
        // Each builder setter passes exactly one injected field. A new dependency needs both a
        // constructor field above and a matching setter call here, or the builder gets no value
        // for it.
        return TagPersistenceImpl.builder()
                .repoProvider(repositoryProvider)
                .mapper(modelMapper)
                .deviceConnectorChangeResolver(deviceConnectorChangeResolver)
                .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                .deviceConnectionDatabaseService(deviceConnectionDatabaseService)
                .deviceCredentialUsageDatabaseService(deviceCredentialUsageDatabaseService)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
            .build();
    }

}
