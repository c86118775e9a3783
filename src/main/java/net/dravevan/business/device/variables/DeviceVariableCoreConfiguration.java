/*
 * Spring configuration that registers a singleton device variable core service backed by the
 * persistence layer's database service.
 */
package net.dravevan.business.device.variables;

import net.dravevan.business.device.variables.service.DeviceVariableCoreService;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariableDatabaseService;

@Configuration
public abstract class DeviceVariableCoreConfiguration {

    @Bean
    @Scope("singleton")
    @ConditionalOnMissingBean(IDeviceVariableCoreService.class)
    public IDeviceVariableCoreService deviceVariableCoreService(DeviceVariableDatabaseService deviceVariableDatabaseService) {
        return new DeviceVariableCoreService(deviceVariableDatabaseService);
    }

}
