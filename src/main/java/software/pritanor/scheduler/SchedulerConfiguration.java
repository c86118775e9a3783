/*
 * Spring configuration that builds one Quartz scheduler on a Spring thread pool, seeds its
 * scheduler context with shared objects for jobs, and exposes it through the Scheduler wrapper.
 * Calls between bean methods go through Spring's configuration proxy, so each call returns the
 * same singleton. For example, one bound SchedulerProperties instance serves both the pool size
 * and the context.
 */
package software.pritanor.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.task.TaskExecutor;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.scheduling.quartz.SimpleThreadPoolTaskExecutor;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@EnableConfigurationProperties
@RequiredArgsConstructor
public class SchedulerConfiguration {

    private final ApplicationContext appContext;

    private final JpaTransactionManager txManager;

    @Bean
    @ConfigurationProperties(prefix = "dravevan.server.scheduler")
    SchedulerProperties schedulerProperties() {
        return new SchedulerProperties();
    }

    @Bean
    public Scheduler scheduler() {
        // The application context serves as the event publisher for scheduling events.
        return new Scheduler(this.appContext, this.quartzSchedulerFactory().getObject());
    }

    @Bean
    TaskExecutor simpleThreadPoolTaskExecutor() {
        SimpleThreadPoolTaskExecutor executor = new SimpleThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("qrtz-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        // The thread count comes from poolSize, which is 0 when unset.
        executor.setThreadCount(this.schedulerProperties().getPoolSize());
        return executor;
    }

    @Bean
    SchedulerFactoryBean quartzSchedulerFactory() {
        SchedulerFactoryBean factoryBean = new SchedulerFactoryBean();
        factoryBean.setQuartzProperties(this.getQuartzProperties());
        // Quartz runs jobs on this executor in place of its own thread pool.
        factoryBean.setTaskExecutor(this.simpleThreadPoolTaskExecutor());
        factoryBean.setSchedulerContextAsMap(this.getContextMap());

        return factoryBean;
    }

    private Properties getQuartzProperties() {
        Properties p = new Properties();
        // Only the instance name is set; other Quartz settings keep their defaults.
        p.put("org.quartz.scheduler.instanceName", "myOnwName");
        return p;
    }

    private Map<String, ?> getContextMap() {
        // Capacity 3 with load factor 1.0 rounds the table to 4 slots with a threshold of 4, so
        // the three entries fit without a resize.
        Map<String, Object> map = new HashMap<>(3, 1.0f);
        map.put("appContext", this.appContext);
        // AbstractTransactionalJob fetches this under txTemplate to run each job inside a JPA
        // transaction.
        map.put("txTemplate", new TransactionTemplate(this.txManager));
        map.put("schedulerProperties", this.schedulerProperties());

        return map;
    }
}
