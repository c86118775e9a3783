/*
 * Spring configuration that publishes the zone persistence port as a bean backed by
 * ZonePersistenceImpl. The RequiredArgsConstructor-generated constructor receives eight
 * collaborators from the application context: the repository provider, the model mapper, and the
 * database service and mapper for each of zones, devices and tags. zonePersistence() passes each
 * one unchanged to the implementation's builder.
 */
package net.dravevan._new.application.zone.adapter.persistence.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.zone.adapter.persistence.ZonePersistence;
import net.dravevan._new.application.zone.adapter.persistence.impl.ZonePersistenceImpl;
import net.dravevan.data.repository.RepositoryProvider;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.tag.TagDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

@Configuration
@RequiredArgsConstructor
public class ZonePersistenceConfiguration {

    /**
     * Lombok NonNull adds null checks to the generated constructor, so a null collaborator throws
     * NullPointerException before any bean is built.
     */
    @NonNull
    private final RepositoryProvider repoProvider;
    @NonNull
    private final ModelMapper modelMapper;
    @NonNull
    private final ZoneDatabaseService zoneDatabaseService;
    @NonNull
    private final ZoneMapper zoneMapper;
    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;
    @NonNull
    private final DeviceMapper deviceMapper;
    @NonNull
    private final TagDatabaseService tagDatabaseService;
    @NonNull
    private final TagMapper tagMapper;

    /**
     * The declared return type is the interface, so injection points depend on ZonePersistence and
     * not on the implementation class.
     */
    @Bean
    ZonePersistence zonePersistence() {
        // The ModelMapper is passed under the builder name mapper, and the repository provider
        // under repositoryProvider. Each of the eight fields is passed exactly once.
        return ZonePersistenceImpl.builder()
                .mapper(modelMapper)
                .repositoryProvider(repoProvider)
                .zoneDatabaseService(zoneDatabaseService)
                .zoneMapper(zoneMapper)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .tagDatabaseService(tagDatabaseService)
                .tagMapper(tagMapper)
                .build();
    }

}
