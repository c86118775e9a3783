/*
 * Builds the credentials persistence bean from six injected collaborators: database services for
 * credentials, credential usage and devices, a repository provider, a model mapper and a device
 * mapper. Spring supplies them through the Lombok-generated constructor. The single bean method
 * then hands all of them to the implementation's builder.
 */
package net.dravevan._new.application.credentials.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.credentials.adapter.persistence.CredentialsPersistence;
import net.dravevan._new.application.credentials.adapter.persistence.impl.CredentialsPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredentialDatabaseService;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsageDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
@RequiredArgsConstructor
public class CredentialsPersistenceConfiguration {

    @NonNull
    private final DeviceCredentialUsageDatabaseService deviceCredentialUsageDatabaseService;

    @NonNull
    private final DeviceCredentialDatabaseService deviceCredentialDatabaseService;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final DeviceMapper deviceMapper;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    /**
     * The bean is exposed as the interface type, so other beans depend on CredentialsPersistence
     * rather than on the implementation.
     */
    @Bean
    CredentialsPersistence credentialsPersistence() {

        // The ModelMapper is passed under the builder name mapper, while each other collaborator
        // keeps its field name.
        return CredentialsPersistenceImpl
                .builder()
                .deviceCredentialUsageDatabaseService(deviceCredentialUsageDatabaseService)
                .deviceCredentialDatabaseService(deviceCredentialDatabaseService)
                .repositoryProvider(repositoryProvider)
                .mapper(modelMapper)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }
}
