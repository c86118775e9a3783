/*
 * Registers the scheduler bean for metrics calculation, naming its threads with a fixed prefix and
 * placing them in one thread group.
 */
package net.dravevan.business.metrics;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class MetricsPckgExecutorConfiguration {

    private final ThreadGroup coreThreadGroup = new ThreadGroup("net.dravevan.business.metrics");

    @Bean
    TaskScheduler metricsCalculatorTaskScheduler(){
        final ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        executor.setThreadNamePrefix("metrics-calc-");
        // The group is a field, so every thread this scheduler creates shares it.
        executor.setThreadGroup(coreThreadGroup);
        return executor;
    }

}
