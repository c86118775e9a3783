/*
 * Spring configuration that exposes CoreAdapterImpl as the CoreAdapter bean, wiring in the core
 * API, the repository provider, the device database service and the device mapper it needs.
 */
package net.dravevan._new.infrastructure.core_3;

import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
public class CoreAdapter_3_Configuration {

    private final CoreApi coreApi;
    private final RepositoryProvider repositoryProvider;
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;


    /**
     * Spring injects all four collaborators through this single constructor; they are kept only to
     * pass on to the builder.
     */
    public CoreAdapter_3_Configuration(final CoreApi coreApi,
                                       final RepositoryProvider repositoryProvider,
                                       final DeviceDatabaseService deviceDatabaseService,
                                       final DeviceMapper deviceMapper) {
        this.coreApi = coreApi;
        this.repositoryProvider = repositoryProvider;
        this.deviceDatabaseService = deviceDatabaseService;
        this.deviceMapper = deviceMapper;
    }

    @Bean
    CoreAdapter coreAdapter() {
        // Every builder setter must be called, because a field left unset would be null in
        // CoreAdapterImpl and startPushOperation would fail when it reaches that collaborator.
        return CoreAdapterImpl.builder()
                .coreApi(coreApi)
                .repositoryProvider(repositoryProvider)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }

}
