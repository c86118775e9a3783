/*
 * Spring configuration that builds the product version check service bean from the application
 * context, the shared scheduler and the Dravevan instance.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.DravevanProperties;
import net.dravevan.system.Dravevan;
import net.dravevan.system.service.impl.ProductVersionCheckService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;

@AllArgsConstructor
@Configuration
public class ProductVersionCheckServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final Scheduler scheduler;
    private final Dravevan dravevan;
    private final DravevanProperties dravevanProperties;

    @Bean
    ProductVersionCheckService productVersionCheckService() {
        // The check periodicity is read from DravevanProperties once, when the bean is created.
        return new ProductVersionCheckService(
                applicationContext,
                scheduler,
                dravevan,
                dravevanProperties.getVersionCheckPeriodicity());
    }
}
