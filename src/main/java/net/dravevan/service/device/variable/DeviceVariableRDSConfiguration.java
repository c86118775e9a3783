/*
 * Registers singleton Spring beans for the device-variable data service and its mapper, each only
 * when the context holds no other bean of that type, so a competing definition takes precedence.
 * The mapper bean wraps the context's ModelMapper. The service bean receives that mapper along
 * with the variable reader, the variable writer and the push-preset repository.
 */
package net.dravevan.service.device.variable;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan.business.database.repository.DeviceVariableRepository;
import net.dravevan.service.device.variable.mapper.DeviceVariableMapper;
import net.dravevan.service.device.variable.service.DeviceVariableRDSService;
import net.dravevan.service.device.variable.service.IDeviceVariableRDSService;

import org.modelmapper.ModelMapper;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public abstract class DeviceVariableRDSConfiguration {

    @Bean
    @Scope("singleton")
    @ConditionalOnMissingBean(IDeviceVariableRDSService.class)
    public IDeviceVariableRDSService deviceVariableDataService(DeviceVariableMapper deviceVariableMapper, DeviceVariableRepository.Reader deviceVariableReader, DeviceVariableRepository.Writer deviceVariableWriter, PushPresetRepository pushPresetRepository) {
        // Spring resolves each of the four parameters from the context, so each must be available
        // as a bean before this service can be built.
        return new DeviceVariableRDSService(deviceVariableMapper, deviceVariableReader, deviceVariableWriter, pushPresetRepository);
    }

    @Bean
    @Scope("singleton")
    @ConditionalOnMissingBean(DeviceVariableMapper.class)
    public DeviceVariableMapper deviceVariableMapper(ModelMapper modelMapper) {
        return new DeviceVariableMapper(modelMapper);
    }
}
