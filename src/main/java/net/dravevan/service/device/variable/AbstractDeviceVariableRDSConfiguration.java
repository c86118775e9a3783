/*
 * Registers a singleton DeviceVariableDatabaseService built on the QueryDSL implementation,
 * assembled from the mapper and the device-variable and push-preset repositories that Spring
 * injects as parameters.
 */
package net.dravevan.service.device.variable;

import net.dravevan.data.repository.device.device_variable.DeviceVariableRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import software.pritanor.dravevan.persistence.impl.querydsl.device.variable.DeviceVariableDatabaseServiceImpl;
import software.pritanor.dravevan.persistence.impl.querydsl.device.variable.DeviceVariableMapper;
import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariableDatabaseService;

/**
 * Being abstract, the class cannot be instantiated itself, so its bean method takes effect through
 * a concrete subclass that Spring treats as configuration.
 */
@Configuration
public abstract class AbstractDeviceVariableRDSConfiguration {

    @Bean
    @Scope("singleton")
    @ConditionalOnMissingBean(DeviceVariableDatabaseService.class)
    public DeviceVariableDatabaseService deviceVariableDataService(DeviceVariableMapper mapper,
                                                                   DeviceVariableRepository deviceVariableRepositoryCustom,
                                                                   PushPresetRepository pushPresetRepository) {
        return new DeviceVariableDatabaseServiceImpl(mapper, deviceVariableRepositoryCustom, pushPresetRepository);
    }
}
