package net.dravevan.business.device.variables;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_SINGLETON;

import net.dravevan.business.device.variables.service.DeviceVariableCoreService;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariableDatabaseService;

/**
 * Base abstract configuration class providing {@link IDeviceVariableCoreService} bean definition, unless another
 * bean of that type is already defined.
 *
 * {@link IDeviceVariableCoreService} is used to handle device specific persistence of variables in the database.
 */
@Configuration
public abstract class AbstractDeviceVariableCoreConfiguration {

    /**
     * Registered only when no other IDeviceVariableCoreService bean exists, which lets another
     * configuration supply its own implementation.
     */
    @Bean
    @Scope(SCOPE_SINGLETON)
    @ConditionalOnMissingBean(IDeviceVariableCoreService.class)
    public IDeviceVariableCoreService deviceVariableCoreService(DeviceVariableDatabaseService deviceVariableDatabaseService) {

        return new DeviceVariableCoreService(deviceVariableDatabaseService);
    }
}
