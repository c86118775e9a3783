/*
 * Spring configuration that builds the internal push service bean from the application context,
 * the shared scheduler, the core API and the push preset, schedule and device repositories. Lombok
 * generates the constructor through which Spring injects the final fields.
 */
package net.dravevan.system.service.configuration;

import lombok.AllArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.system.service.impl.InternalPushService;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import software.pritanor.scheduler.Scheduler;

@AllArgsConstructor
@Configuration
public class InternalPushServiceConfiguration {

    private final ApplicationContext applicationContext;
    private final Scheduler scheduler;
    private final CoreApi coreApi;
    private final RepositoryProvider repositoryProvider;

    /**
     * Spring names the bean after this method, so it is registered as internalInteractionService
     * rather than after its class.
     */
    @Bean
    InternalPushService internalInteractionService() {
        return new InternalPushService(
                applicationContext,
                scheduler,
                coreApi,
                repositoryProvider.lookup(PushPresetRepository.class),
                repositoryProvider.lookup(ScheduleRepository.class),
                repositoryProvider.lookup(DeviceRepository.class)
        );
    }
}
