/*
 * Creates the core package's thread pools as Spring beans: task executors for device output,
 * request delivery, IO accepting and several kinds of response handling, plus two schedulers.
 * Every pool puts its threads in one shared thread group under its own name prefix. Six pool sizes
 * come from CoreProperties. The container starts and shuts down each pool as a bean.
 */
package net.dravevan.business.core.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.integration.util.CallerBlocksPolicy;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@RequiredArgsConstructor
public class CorePckgExecutorConfiguration {

    /**
     * This is bound from dravevan.server.core by CorePropertiesConfiguration. It is read only
     * while the beans are created, so later changes do not resize any pool.
     */
    private final CoreProperties coreProperties;

    /**
     * One group for the threads of every pool below, created with this configuration instance.
     */
    private final ThreadGroup coreThreadGroup = new ThreadGroup("net.dravevan.business.core");

    @Bean
    ThreadPoolTaskExecutor deviceOutputWriterTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("device-output-writer-");
        executor.setThreadGroup(coreThreadGroup);
        return executor;
    }

    @Bean
    ThreadPoolTaskScheduler connectionClosureTaskScheduler() {
        ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        executor.setThreadNamePrefix("connection-closure-");
        executor.setThreadGroup(coreThreadGroup);
        return executor;
    }

    @Bean
    ThreadPoolTaskScheduler netxmsConnectionMonitorTaskScheduler() {
        ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        executor.setThreadNamePrefix("nxmc-conn-mon-");
        executor.setThreadGroup(coreThreadGroup);
        return executor;
    }

    @Bean
    TaskExecutor requestDeliveryTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // With the default unbounded queue, the pool never grows past its core size, so this
        // property is in effect the thread count. No rejection handler is set, so the default
        // abort policy applies.
        executor.setCorePoolSize(coreProperties.getRequestDeliveryPoolSize());
        executor.setThreadNamePrefix("core-request-delivery-");
        executor.setThreadGroup(coreThreadGroup);
        return executor;
    }

    @Bean
    TaskExecutor responseHandlingTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(coreProperties.getResponseHandlerPoolSize());
        executor.setThreadNamePrefix("core-rsp-handler-");
        executor.setThreadGroup(coreThreadGroup);
        // A rejected task makes the submitting thread wait to put it on the queue instead of
        // failing. A wait of Long.MAX_VALUE ms never times out in practice. After shutdown, tasks
        // are still rejected with an exception.
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Long.MAX_VALUE));
        return executor;
    }

    @Bean
    ThreadPoolTaskExecutor ioAcceptorTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // This is fixed at five threads and is not read from CoreProperties.
        executor.setCorePoolSize(5);
        executor.setThreadNamePrefix("io-acceptor-");
        executor.setThreadGroup(coreThreadGroup);
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Long.MAX_VALUE));
        return executor;
    }

    @Bean
    TaskExecutor commonResponseHandlingTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(coreProperties.getCommonResponseHandlingPoolSize());
        executor.setThreadNamePrefix("common-rsp-handler-");
        executor.setThreadGroup(coreThreadGroup);
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Long.MAX_VALUE));
        return executor;
    }

    @Bean
    TaskExecutor discoveryResponseHandlingTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(coreProperties.getResponseHandlerDiscoveryPoolSize());
        executor.setThreadNamePrefix("d-rsp-handler-");
        executor.setThreadGroup(coreThreadGroup);
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Long.MAX_VALUE));
        return executor;
    }

    @Bean
    TaskExecutor backupResponseHandlingTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(coreProperties.getResponseHandlerBackupPoolSize());
        executor.setThreadNamePrefix("b-rsp-handler-");
        executor.setThreadGroup(coreThreadGroup);
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Long.MAX_VALUE));
        return executor;
    }

    @Bean
    TaskExecutor pushResponseHandlingTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(coreProperties.getResponseHandlerPushPoolSize());
        executor.setThreadNamePrefix("p-rsp-handler-");
        executor.setThreadGroup(coreThreadGroup);
        executor.setRejectedExecutionHandler(new CallerBlocksPolicy(Long.MAX_VALUE));
        return executor;
    }
}
