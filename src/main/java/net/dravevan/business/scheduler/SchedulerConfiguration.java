/*
 * Spring wiring for the Quartz scheduler: a low-priority thread pool sized from properties, a
 * scheduler factory, and the Scheduler facade built on it. The scheduler context map installed
 * here is what AbstractJob.get reads, e.g. "txTemplate" for AbstractTransactionalJob.
 */
package net.dravevan.business.scheduler;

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

        // The application context doubles as the event publisher, since Spring's
        // ApplicationContext implements ApplicationEventPublisher.
        return new Scheduler(appContext, quartzSchedulerFactory().getObject());
    }

    @Bean
    TaskExecutor simpleThreadPoolTaskExecutor() {

        SimpleThreadPoolTaskExecutor executor = new SimpleThreadPoolTaskExecutor();

        executor.setThreadNamePrefix("qrtz-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        // Calls between @Bean methods in a @Configuration class go through Spring's proxy, so this
        // reads the same bound SchedulerProperties bean, not a fresh unbound one.
        executor.setThreadCount(schedulerProperties().getPoolSize());

        return executor;
    }

    @Bean
    SchedulerFactoryBean quartzSchedulerFactory() {

        SchedulerFactoryBean factoryBean = new SchedulerFactoryBean();

        factoryBean.setQuartzProperties(getQuartzProperties());
        factoryBean.setTaskExecutor(simpleThreadPoolTaskExecutor());
        factoryBean.setSchedulerContextAsMap(getContextMap());

        return factoryBean;
    }

    private Properties getQuartzProperties() {

        Properties p = new Properties();
        p.put("org.quartz.scheduler.instanceName", "myOnwName");
        return p;
    }

    private Map<String, ?> getContextMap() {

        // An initial capacity of 3 with load factor 1 holds the three entries without resizing.
        // Keys here must match the names that jobs pass to AbstractJob.get.
        Map<String, Object> map = new HashMap<>(3, 1);
        map.put("appContext", appContext);
        map.put("txTemplate", new TransactionTemplate(txManager));
        map.put("schedulerProperties", schedulerProperties());

        return map;
    }
}
