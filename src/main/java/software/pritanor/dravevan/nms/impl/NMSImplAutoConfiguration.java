/*
 * Scans this package for components and, once Spring has injected the ModelMapper, registers the
 * sync entity mappings on it through SyncEntityMappingConfigurer.
 */
package software.pritanor.dravevan.nms.impl;

import lombok.RequiredArgsConstructor;

import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

import software.pritanor.dravevan.nms.impl.adapter.persistence.impl.mapping.SyncEntityMappingConfigurer;

@Configuration
@ComponentScan
@RequiredArgsConstructor
public class NMSImplAutoConfiguration implements InitializingBean {

    private final ModelMapper modelMapper;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs once after injection, so the mappings are added to the injected mapper instance and
        // are visible to everything else that uses that same instance.
        SyncEntityMappingConfigurer.configure(modelMapper);
    }
}
