/*
 * Defines the Spring thread pools that run jobs: one pool per job kind (discovery, backup, push,
 * scan), gathered into a JobExecutors map keyed by job class, plus an expect pool handed over on
 * its own. Each of these pools gets a name prefix, minimum priority and core-thread timeout. Under
 * the standalone profile a nested configuration adds two pools for core IO acceptance and reading.
 */
package net.dravevan.core.configuration;

import com.google.common.collect.Maps;

import java.util.Map;

import net.dravevan.core.api.Job;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.BackupJob;
import net.dravevan.core.api.job.DiscoveryJob;
import net.dravevan.core.api.job.PushJob;
import net.dravevan.core.api.job.ScanJob;
import net.dravevan.core.util.JobThreadPoolTaskExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
public class ExecutorConfiguration {

    @Bean
    public JobExecutors jobExecutors() {

        // Sized for the four job classes put below.
        final Map<Class<? extends Job>, JobThreadPoolTaskExecutor> executorMap = Maps.newHashMapWithExpectedSize(4);

        // Keys are exact job classes, and each maps to its own pool so job kinds don't share
        // threads.
        executorMap.put(DiscoveryJob.class, discoveryTaskExecutor());
        executorMap.put(BackupJob.class, backupTaskExecutor());
        executorMap.put(PushJob.class, pushTaskExecutor());
        executorMap.put(ScanJob.class, networkScanTaskExecutor());

        // The expect pool stays out of the job map and is passed in separately.
        return JobExecutors.builder()
                .executors(executorMap)
                .expectExecutor(expectTaskExecutor())
                .build();
    }

    /**
     * Only the name prefix differs among these five pools; pool sizes are not set here.
     */
    @Bean
    public JobThreadPoolTaskExecutor discoveryTaskExecutor() {

        final JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("discovery-");
        // MIN_PRIORITY is 1 on the JVM's 1 to 10 scale, the lowest scheduling hint.
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        // Lets even core threads end after the idle keep-alive, so an unused pool can drop to zero
        // threads.
        executor.setAllowCoreThreadTimeOut(true);

        return executor;
    }

    @Bean
    public JobThreadPoolTaskExecutor backupTaskExecutor() {

        final JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("backup-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);

        return executor;
    }

    @Bean
    public JobThreadPoolTaskExecutor networkScanTaskExecutor() {

        final JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("scan-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);

        return executor;
    }

    @Bean
    public JobThreadPoolTaskExecutor pushTaskExecutor() {

        final JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("push-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);

        return executor;
    }

    /**
     * ScanConfiguration injects this pool by the name expectTaskExecutor to back its CLI
     * connection factory.
     */
    @Bean
    public JobThreadPoolTaskExecutor expectTaskExecutor() {

        final JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("expect-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        executor.setAllowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Active only under the standalone profile; the nested static class is picked up as its own
     * configuration.
     */
    @Configuration
    @Profile("standalone")
    static class StandaloneExecutorConfiguration {

        @Bean
        public JobThreadPoolTaskExecutor coreIoAcceptorTaskExecutor() {
            JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
            // Unlike the job pools, these set a core size and leave priority and core-thread
            // timeout untouched.
            executor.setCorePoolSize(5);
            executor.setThreadNamePrefix("core-io-acceptor-");

            return executor;
        }

        @Bean
        public JobThreadPoolTaskExecutor coreIoReaderTaskExecutor() {
            JobThreadPoolTaskExecutor executor = new JobThreadPoolTaskExecutor();
            executor.setCorePoolSize(10);
            executor.setThreadNamePrefix("core-io-reader-");

            return executor;
        }
    }
}
