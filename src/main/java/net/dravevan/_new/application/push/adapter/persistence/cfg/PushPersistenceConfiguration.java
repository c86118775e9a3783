/*
 * Builds the single PushPersistence bean from collaborators that Spring injects into this
 * configuration class. Lombok turns the final fields into constructor parameters, so each
 * collaborator is resolved when the configuration is created. The bean method then passes them to
 * the PushPersistenceImpl builder.
 */
package net.dravevan._new.application.push.adapter.persistence.cfg;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.adapter.persistence.PushPersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.job.push.PushPresetDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;

@Configuration
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class PushPersistenceConfiguration {

    /**
     * Lombok's NonNull adds a null check for each field to the generated constructor, so a missing
     * collaborator fails when the configuration is built rather than later inside the persistence
     * code.
     */
    @NonNull
    ModelMapper modelMapper;
    @NonNull
    RepositoryProvider repositoryProvider;

    @NonNull
    TagDatabaseService tagDatabaseService;
    @NonNull
    TagMapper tagMapper;

    @NonNull
    DeviceDatabaseService deviceDatabaseService;
    @NonNull
    DeviceMapper deviceMapper;

    @NonNull
    PushPresetDatabaseService pushPresetDatabaseService;

    @Bean
    PushPersistence pushPersistence() {
        // Each builder call passes one injected field through unchanged; the ModelMapper is handed
        // over under the name mapper.
        return PushPersistenceImpl.builder()
                .mapper(modelMapper)
                .repositoryProvider(repositoryProvider)
                .tagDatabaseService(tagDatabaseService)
                .tagMapper(tagMapper)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .pushPresetDatabaseService(pushPresetDatabaseService)
                .build();
    }

}
