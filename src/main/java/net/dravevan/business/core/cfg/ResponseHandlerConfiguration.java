/*
 * Registers five response handler beans, each built through its static builder from collaborators
 * injected once into this configuration. Most handlers share the same event multicaster and the
 * same operation and device registers, so anything one handler registers or publishes through them
 * is visible to the others. Repositories are looked up from the repository provider when a bean is
 * created rather than injected directly. Only the operation-started and cancel handlers receive
 * the device database service and mapper.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreEventMulticaster;
import net.dravevan.business.core.LogFileResponseSyncer;
import net.dravevan.business.core.common.register.DeviceRegister;
import net.dravevan.business.core.common.register.OperationRegister;
import net.dravevan.business.core.specific.handler.CancelOperationResponseHandler;
import net.dravevan.business.core.specific.handler.GetLogFileResponseHandler;
import net.dravevan.business.core.specific.handler.JobStartedMessageHandler;
import net.dravevan.business.core.specific.handler.OperationStartedResponseHandler;
import net.dravevan.business.core.specific.handler.UpdateLogLevelResponseHandler;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.zone.ZoneRepository;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Configuration
@RequiredArgsConstructor
public class ResponseHandlerConfiguration {

    /**
     * These are set by the Lombok-generated constructor before any bean method runs, and every
     * handler built below reads them.
     */
    private final CoreEventMulticaster eventMulticaster;
    private final OperationRegister operationRegister;
    private final DeviceRegister deviceRegister;
    private final LogFileResponseSyncer logFileResponseSyncer;
    private final RepositoryProvider repoProvider;
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;

    /**
     * Builds {@link UpdateLogLevelResponseHandler}.
     *
     * @return UpdateLogLevelResponseHandler instance
     */
    @Bean
    UpdateLogLevelResponseHandler updateLogLevelResponseHandler() {
        // The handler receives the zone repository resolved at this point, not the provider, so it
        // cannot look up other repositories itself.
        return UpdateLogLevelResponseHandler.builder()
                .eventMulticaster(eventMulticaster)
                .zoneRepo(repoProvider.lookup(ZoneRepository.class))
                .build();
    }

    /**
     * Builds {@link GetLogFileResponseHandler}.
     *
     * @return GetLogFileResponseHandler instance
     */
    @Bean
    GetLogFileResponseHandler getLogFileResponseHandler() {
        // This handler gets only the shared log file response syncer, with none of the registers
        // or the event multicaster.
        return GetLogFileResponseHandler.builder()
                .responseSyncer(logFileResponseSyncer)
                .build();
    }

    /**
     * Builds {@link OperationStartedResponseHandler}.
     *
     * @return OperationStartedResponseHandler instance
     */
    @Bean
    OperationStartedResponseHandler operationProcessingResponseHandler() {
        // Spring names a bean after its method, so this handler is registered as
        // operationProcessingResponseHandler rather than after its class, and any lookup by name
        // must use that name.
        return OperationStartedResponseHandler.builder()
                .eventMulticaster(eventMulticaster)
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }

    /**
     * Builds {@link JobStartedMessageHandler}.
     *
     * @return JobStartedMessageHandler instance
     */
    @Bean
    JobStartedMessageHandler jobExecutionStartedMessage() {
        // It gets the same registers and device repository as the operation-started handler but
        // not the database service or mapper. It is registered under the bean name
        // jobExecutionStartedMessage.
        return JobStartedMessageHandler.builder()
                .eventMulticaster(eventMulticaster)
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .deviceRepo(repoProvider.lookup(DeviceRepository.class))
                .build();
    }

    /**
     * Builds {@link CancelOperationResponseHandler}.
     *
     * @return CancelOperationResponseHandler instance
     */
    @Bean
    CancelOperationResponseHandler cancelOperationResponseHandler() {
        // Unlike the other handlers that touch devices, this one receives the database service and
        // mapper but no repository from the provider.
        return CancelOperationResponseHandler.builder()
                .operationRegister(operationRegister)
                .deviceRegister(deviceRegister)
                .eventMulticaster(eventMulticaster)
                .deviceDatabaseService(deviceDatabaseService)
                .deviceMapper(deviceMapper)
                .build();
    }
}
