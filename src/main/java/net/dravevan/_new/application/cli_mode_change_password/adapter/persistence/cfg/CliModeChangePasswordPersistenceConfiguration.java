/*
 * Spring configuration that builds the CLI mode change password persistence adapter. Five
 * collaborators come in through the Lombok-generated constructor, and each is marked non-null, so
 * a missing one fails at construction: the repository provider, the CLI password database service,
 * the model mapper, the device mapper and the device database service. The single bean method
 * passes all five into the adapter's builder.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.CliModeChangePasswordPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePasswordDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@RequiredArgsConstructor
@Configuration
public class CliModeChangePasswordPersistenceConfiguration {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final CliModeChangePasswordDatabaseService cliModeChangePasswordDatabaseService;

    @NonNull
    private final ModelMapper modelMapper;

    @NonNull
    private final DeviceMapper deviceMapper;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @Bean
    CliModeChangePasswordPersistence cliModeChangePasswordsPersistence() {
        return CliModeChangePasswordPersistenceImpl.builder()
                .repositoryProvider(repositoryProvider)
                .cliModeChangePasswordDatabaseService(cliModeChangePasswordDatabaseService)
                .mapper(modelMapper)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }

}
