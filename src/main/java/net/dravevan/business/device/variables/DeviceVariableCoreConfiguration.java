package net.dravevan.business.device.variables;

import net.dravevan.business.device.variables.service.DeviceVariableCoreService;
import net.dravevan.business.device.variables.service.IDeviceVariableCoreService;
import net.dravevan.service.device.variable.service.IDeviceVariableRDSService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public abstract class DeviceVariableCoreConfiguration {

    /**
     * Default singleton service. It is skipped when the context already defines an
     * IDeviceVariableCoreService, so another bean can take its place.
     */
    @Bean
    @Scope("singleton")
    @ConditionalOnMissingBean(IDeviceVariableCoreService.class)
    public IDeviceVariableCoreService deviceVariableCoreService(IDeviceVariableRDSService rdsService) {
        return new DeviceVariableCoreService(rdsService);
    }

}
