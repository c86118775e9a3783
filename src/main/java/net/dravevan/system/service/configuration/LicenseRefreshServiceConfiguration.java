/*
 * Spring configuration that builds the license refresh service bean from the application context,
 * the shared scheduler and the Dravevan instance.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.system.Dravevan;
import net.dravevan.system.service.impl.LicenseRefreshService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.scheduler.SchedulerProperties;

@AllArgsConstructor
@Configuration
public class LicenseRefreshServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final Dravevan dravevan;
    private final Scheduler scheduler;
    private final SchedulerProperties schedulerProperties;

    @Bean
    LicenseRefreshService licenseRefreshService() {
        // The refresh period is read from SchedulerProperties once, when the bean is created.
        return new LicenseRefreshService(applicationContext, scheduler, dravevan, schedulerProperties.getPeriodLicenseRefresh());
    }
}
