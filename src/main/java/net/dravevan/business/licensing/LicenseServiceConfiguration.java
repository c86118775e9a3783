/*
 * Builds the LicensingOfflineService bean from the injected application context, scheduler and
 * Dravevan instance, plus two interval values read from SchedulerProperties. Spring supplies all
 * four dependencies through the single constructor, and the bean method only passes them on.
 */
package net.dravevan.business.licensing;

import net.dravevan.system.Dravevan;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.scheduler.SchedulerProperties;

@Configuration
public class LicenseServiceConfiguration {

    private final ApplicationContext appContext;

    private final Scheduler scheduler;

    private final SchedulerProperties schedulerProperties;

    private final Dravevan dravevan;


    /**
     * <p>licensingOfflineService.</p>
     *
     * @return a {@link net.dravevan.business.licensing.LicensingOfflineService} object
     */
    @Bean
    LicensingOfflineService licensingOfflineService() {
        // Argument order must match the service constructor. The unreachable max time becomes
        // offlineMaxTimeAllowed, which the service uses as the repeat interval of the overlap
        // check job. The reachability period becomes the interval of the reachability job. Both
        // parameters are ints, so swapping the two getters would compile and silently swap the two
        // schedules.
        return new LicensingOfflineService(
                appContext,
                scheduler,
                dravevan,
                schedulerProperties.getLicenseServerUnreachableMaxTime(),
                schedulerProperties.getPeriodLicensingReachability());
    }

    /**
     * <p>Constructor for LicenseServiceConfiguration.</p>
     *  @param appContext                 a {@link org.springframework.context.ApplicationContext} object
     * @param scheduler                  a {@link software.pritanor.scheduler.Scheduler} object
     * @param schedulerProperties        a {@link software.pritanor.scheduler.SchedulerProperties} object
     * @param dravevan                     a {@link net.dravevan.system.Dravevan} object
     */
    public LicenseServiceConfiguration(final ApplicationContext appContext, final Scheduler scheduler,
                                       final SchedulerProperties schedulerProperties,
                                       final Dravevan dravevan) {
        this.appContext = appContext;
        this.scheduler = scheduler;
        this.schedulerProperties = schedulerProperties;
        this.dravevan = dravevan;
    }
}
