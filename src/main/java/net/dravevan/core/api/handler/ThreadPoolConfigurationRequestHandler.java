package net.dravevan.core.api.handler;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.api.Job;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.BackupJob;
import net.dravevan.core.api.job.DiscoveryJob;
import net.dravevan.core.api.job.PushJob;
import net.dravevan.core.api.job.ScanJob;
import net.dravevan.core.util.JobThreadPoolTaskExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.data.ThreadPoolConfig;
import software.pritanor.core_api.other.thread.ThreadPoolConfigurationRequest;

/**
 * Handler for the {@link ThreadPoolConfigurationRequest} request.
 * <p>
 * The {@link ThreadPoolConfigurationRequest} is the request for thread pool configuration changes
 *
 * @see ThreadPoolConfigurationRequest
 */
@Builder
public final class ThreadPoolConfigurationRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolConfigurationRequestHandler.class);

    @NonNull
    private final JobExecutors jobExecutors;

    /**
     * The five pools are reconfigured one after another with no rollback. If one step throws, the
     * pools already changed keep their new settings.
     */
    public void handleRequest(ThreadPoolConfigurationRequest request) {

        log.info("Configuring thread pool(s), {}", request.toPrettyString());
        log.debug("Operation ID '{}', zone ID '{}'", request.getOpId(), request.getZoneId());

        // Every config in the request is dereferenced, so a null config for any pool fails with a
        // NullPointerException and leaves the remaining pools unchanged.
        configureExecutor(DiscoveryJob.class, request.getDiscoveryThreadPoolConfig());
        configureExecutor(BackupJob.class, request.getBackupThreadPoolConfig());
        configureExecutor(PushJob.class, request.getPushThreadPoolConfig());
        configureExecutor(ScanJob.class, request.getScanThreadPoolConfig());
        // The expect executor is not looked up by job class, so it is configured separately,
        // always after the four job pools.
        configureExpectExecutor(request.getExpectThreadPoolConfig());
    }

    /**
     * Configures the thread pool executor that runs jobs of the given class.
     * <p>
     *
     * @param jobClass Job class used to retrieve the thread pool executor to be configured
     * @param config   Configuration of a thread pool
     * @param <T>      Class implementing Job interface
     */
    private <T extends Job> void configureExecutor(Class<T> jobClass, ThreadPoolConfig config) {
        log.debug("Configuring '{}' thread pool to '{}'", jobClass.getSimpleName(), config);

        JobThreadPoolTaskExecutor executor = jobExecutors.getExecutor(jobClass);
        // The values are applied to the live executor as received. This code checks no ranges;
        // setPoolSizes only orders the setters.
        setPoolSizes(executor, config);
    }

    /**
     * Same as {@link #configureExecutor(Class, ThreadPoolConfig)} except this method configures the expect executor
     */
    private void configureExpectExecutor(ThreadPoolConfig config) {
        log.debug("Configuring expect thread pool to '{}'", config);

        JobThreadPoolTaskExecutor executor = jobExecutors.getExpectExecutor();
        setPoolSizes(executor, config);
    }

    /**
     * Applies the sizes and keep-alive of the given config. Max is raised before core when the new
     * core exceeds the current max, so neither setter sees core above max.
     */
    private static void setPoolSizes(JobThreadPoolTaskExecutor executor, ThreadPoolConfig config) {
        if (config.getCoreSize() > executor.getMaxPoolSize()) {
            executor.setMaxPoolSize(config.getMaxSize());
            executor.setCorePoolSize(config.getCoreSize());
        } else {
            executor.setCorePoolSize(config.getCoreSize());
            executor.setMaxPoolSize(config.getMaxSize());
        }
        executor.setKeepAliveSeconds(config.getKeepAliveSecs());
    }
}
