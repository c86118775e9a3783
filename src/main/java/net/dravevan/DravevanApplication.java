/*
 * Assembles the application's Spring context by importing an explicit list of domain,
 * infrastructure, REST, UI and Spring Boot configuration classes. It also turns on @Async
 * execution, @ConfigurationProperties binding and class-based AOP proxies. Its own beans make JSON
 * output skip nulls, bind the "dravevan" and "dravevan.documentation" property trees, and supply
 * the async configurer. They also replace the context's event multicaster with one that hands
 * events to a dedicated thread pool. The pool reads its size from the bound DravevanProperties
 * bean. Because the class is a full @Configuration, bean methods calling each other get the
 * container's singletons, not fresh objects.
 */
package net.dravevan;

import com.fasterxml.jackson.annotation.JsonInclude;

import net.dravevan._new.application.api_token.ApiTokenDomainConfiguration;
import net.dravevan._new.application.backup.BackupDomainConfiguration;
import net.dravevan._new.application.backup.use_case.filter.DynamicBackupFiltersUseCasesConfiguration;
import net.dravevan._new.application.cli_mode_change_password.CliModeChangePasswordDomainConfiguration;
import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.CliModeChangePasswordRestConfiguration;
import net.dravevan._new.application.credentials.CredentialsDomainConfiguration;
import net.dravevan._new.application.credentials.adapter.web.rest.CredentialsRestConfiguration;
import net.dravevan._new.application.job.JobDomainConfiguration;
import net.dravevan._new.application.job.adapter.web.rest.JobRestConfiguration;
import net.dravevan._new.application.push.PushDomainConfiguration;
import net.dravevan._new.application.push.adapter.web.rest.PushRestConfiguration;
import net.dravevan._new.application.tag.adapter.web.rest.TagRestConfiguration;
import net.dravevan._new.application.zone.ZoneDomainConfiguration;
import net.dravevan._new.application.zone.adapter.web.rest.ZoneRestConfiguration;
import net.dravevan._new.infrastructure.aspects.cfg.CustomAopConfiguration;
import net.dravevan._new.infrastructure.core.CoreApiAdapterConfiguration;
import net.dravevan._new.infrastructure.core.adapter.cfg.DiscoveryAdapterConfiguration;
import net.dravevan._new.infrastructure.core_3.CoreAdapter_3_Configuration;
import net.dravevan._new.infrastructure.rest.common.GlobalRestWebMVCConfiguration;
import net.dravevan._new.infrastructure.rest.v2.APIv2Configuration;
import net.dravevan._new.infrastructure.rest.v3.APIv3Configuration;
import net.dravevan._new.infrastructure.rest.v3.APIv3SecurityConfiguration;
import net.dravevan._new.infrastructure.rest.v3.docs.ApiV3DocumentationConfiguration;
import net.dravevan._new.ui.cfg.VaadinConfiguration;
import net.dravevan.business.core.cfg.CoreConfiguration;
import net.dravevan.business.device.DeviceComponentConfiguration;
import net.dravevan.business.device.variables.AbstractDeviceVariableCoreConfiguration;
import net.dravevan.business.diff2.renderer.TextBackupFilterRegisterHolder;
import net.dravevan.business.file.cfg.FileConfiguration;
import net.dravevan.business.metrics.MetricsConfiguration;
import net.dravevan.business.notifications.NotificationConfiguration;
import net.dravevan.business.sync.SyncerConfiguration;
import net.dravevan.DocumentationProperties;
import net.dravevan.DravevanProperties;
import net.dravevan.data.database.configuration.DatabaseConfiguration;
import net.dravevan.service.cfg.ServiceConfiguration;
import net.dravevan.service.device.variable.AbstractDeviceVariableRDSConfiguration;
import net.dravevan.service.priv.impl.connector.ConnectorGroupCreateUseCaseConfiguration;
import net.dravevan.service.priv.impl.connector.ConnectorGroupDeleteUseCaseConfiguration;
import net.dravevan.service.priv.impl.device.DeviceProjectionUseCaseConfiguration;
import net.dravevan.service.priv.impl.device.access.account.AccessibleAccountsUseCaseConfiguration;
import net.dravevan.service.priv.impl.device.history.DeviceHistoryJobGetUseCaseConfiguration;
import net.dravevan.service.priv.impl.tag.cfg.TagDomainConfigurationOld;
import net.dravevan.ssl.SslConfiguration;
import net.dravevan.system.SystemConfiguration;
import net.dravevan.system.bootstrap.boot.BootConfiguration;
import net.dravevan.system.bootstrap.boot.migration.MigrationConfiguration;
import net.dravevan.system.bootstrap.wizard.WizardConfiguration;
import net.dravevan.system.service.configuration.ServiceRegistryConfiguration;

import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.dao.PersistenceExceptionTranslationAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.ServletWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.websocket.servlet.WebSocketServletAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.ApplicationEventMulticaster;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.data.web.config.SpringDataWebConfiguration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.scheduler.SchedulerConfiguration;
import software.pritanor.token.TokenModuleConfiguration;
import software.pritanor.dravevan.licensing.LicensingConfiguration;

@Configuration
@EnableAsync
@EnableConfigurationProperties
@EnableAspectJAutoProxy(proxyTargetClass = true)
@Import({
        /*
         * Executor configuration
         */
        DravevanExecutorConfiguration.class,

        /*
         * Datasource configuration
         */
        DatabaseConfiguration.class,

        /*
         * Metrics configuration
         */
        MetricsConfiguration.class,
        /*
         * SSL configuration
         */
        SslConfiguration.class,

        /*
         * Device variable configuration
         */
        ConnectorGroupCreateUseCaseConfiguration.class,
        ConnectorGroupDeleteUseCaseConfiguration.class,
        AccessibleAccountsUseCaseConfiguration.class,
        DynamicBackupFiltersUseCasesConfiguration.class,
        DeviceHistoryJobGetUseCaseConfiguration.class,
        DeviceProjectionUseCaseConfiguration.class,
        AbstractDeviceVariableRDSConfiguration.class,
        AbstractDeviceVariableCoreConfiguration.class,

        /*
         * Backup configuration
         */
        BackupDomainConfiguration.class,

        /*
         * Tag configuration
         */
        TagDomainConfigurationOld.class, // TODO TAG DOMAINS
        // TODO - consolidate with the new modules
        PushDomainConfiguration.class,
        ZoneDomainConfiguration.class,
        CredentialsDomainConfiguration.class,
        CliModeChangePasswordDomainConfiguration.class,
        ApiTokenDomainConfiguration.class,
        JobDomainConfiguration.class,

        /*
         * Component configurations
         */
        DeviceComponentConfiguration.class,
        CompositeBackupFilterRegistry.class,
        TextBackupFilterRegisterHolder.class,

        /*
         * Adapter configurations
         */
        CoreAdapter_3_Configuration.class,

        /*
         * Core and Jar configurations
         */
        CoreConfiguration.class,
        FileConfiguration.class,
        LicensingConfiguration.class,
        SchedulerConfiguration.class,
        MigrationConfiguration.class,
        ServiceRegistryConfiguration.class,

        /*
         * System components
         */
        BootConfiguration.class,
        WizardConfiguration.class,
        SystemConfiguration.class,
        ServiceConfiguration.class,

        /*
         * Notification configuration
         */
        NotificationConfiguration.class,

        /*
         * Syncer configuration
         */
        SyncerConfiguration.class,

        /*
         * Token module configuration
         */
        TokenModuleConfiguration.class,

        /*
         * Vaadin UI configuration
         */
        VaadinConfiguration.class,

        // TODO - consolidate with the new modules
        /*
         * REST related configuration
         */
        ZoneRestConfiguration.class,
        CredentialsRestConfiguration.class,
        TagRestConfiguration.class,
        JobRestConfiguration.class,
        CliModeChangePasswordRestConfiguration.class,
        PushRestConfiguration.class,

        GlobalRestWebMVCConfiguration.class,
        APIv2Configuration.class,
        APIv3Configuration.class,
        APIv3SecurityConfiguration.class,

        /*
         * AOP configurations
         */
        CustomAopConfiguration.class,
        AopAutoConfiguration.class,

        /*
         * Web configurations
         */
        DispatcherServletAutoConfiguration.class,
        HttpMessageConvertersAutoConfiguration.class,
        ErrorMvcAutoConfiguration.class,
        WebMvcAutoConfiguration.class,
        SpringDataWebConfiguration.class,
        ServletWebServerFactoryAutoConfiguration.class,
        WebSocketServletAutoConfiguration.class,

        /*
         * Jackson configurations
         */
        JacksonAutoConfiguration.class,

        /*
         * Exception translation configuration
         */
        PersistenceExceptionTranslationAutoConfiguration.class,

        /*
         * API v3 documentation
         */
        ApiV3DocumentationConfiguration.class,

        /*
         * API adapter configurations
         */
        DiscoveryAdapterConfiguration.class,
        CoreApiAdapterConfiguration.class
})
public class DravevanApplication {

    // Customizes the Jackson2ObjectMapperBuilder that the imported JacksonAutoConfiguration uses,
    // so every ObjectMapper built from it carries this setting.
    @Bean
    Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {
        // With NON_NULL, a property holding null is left out of the JSON entirely rather than
        // written as "field": null; for example {name: "a", note: null} serializes as
        // {"name":"a"}.
        return jacksonObjectMapperBuilder -> jacksonObjectMapperBuilder.serializationInclusion(JsonInclude.Include.NON_NULL);
    }

    // Binds properties under the "dravevan" prefix. The multicaster pool size is read from here.
    @Bean
    @ConfigurationProperties("dravevan")
    DravevanProperties dravevanProperties() {
        // Returned empty; the binder fills its fields from the environment after construction, so
        // values are only present once the bean is fully initialized.
        return new DravevanProperties();
    }

    // Registered only when the "panopta" profile is not active; under that profile no
    // DocumentationProperties bean exists in the context.
    @Bean
    @Profile("!panopta")
    @ConfigurationProperties("dravevan.documentation")
    DocumentationProperties dravevanDocumentationProperties() {
        // Same pattern as above: an empty instance that the binder fills from keys under
        // "dravevan.documentation".
        return new DocumentationProperties();
    }

    // CustomAsyncConfigurer decides which executor and exception handler back @Async methods; that
    // choice is separate from the multicaster pool defined below.
    @Bean
    AsyncConfigurer asyncConfigurer() {
        return new CustomAsyncConfigurer();
    }

    // The bean name is what matters here: the application context looks up a bean called
    // "applicationEventMulticaster" and uses it to publish all events. Without it, the context
    // creates its own multicaster that calls listeners on the publishing thread.
    @Bean(name = "applicationEventMulticaster")
    ApplicationEventMulticaster simpleApplicationEventMulticaster() {
        // A SimpleApplicationEventMulticaster with a task executor submits each listener
        // invocation to that executor. The publisher therefore returns without waiting, and
        // listener exceptions do not reach the publisher.
        SimpleApplicationEventMulticaster eventMulticaster = new SimpleApplicationEventMulticaster();
        // This call is intercepted by the configuration proxy, so it yields the single
        // multicasterThreadPoolTaskExecutor bean that the container manages and shuts down, not a
        // second, unmanaged pool.
        eventMulticaster.setTaskExecutor(multicasterThreadPoolTaskExecutor());
        return eventMulticaster;
    }

    // Dedicated pool for event dispatch, sized from dravevan.multicasterThreadCount. For example,
    // a count of 4 with ten events published at once runs four listener calls and queues the other
    // six until a thread frees up.
    @Bean
    ThreadPoolTaskExecutor multicasterThreadPoolTaskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Threads appear as multicaster-1, multicaster-2 and so on, which separates event-dispatch
        // work from other pools in logs and thread dumps.
        executor.setThreadNamePrefix("multicaster-");
        // dravevanProperties() likewise returns the bound singleton. Max pool size and queue
        // capacity keep their defaults, and the queue is unbounded. The pool therefore never grows
        // past this count, and extra events wait in the queue. A negative value fails when the
        // executor initializes.
        executor.setCorePoolSize(dravevanProperties().getMulticasterThreadCount());
        // Lets even core threads exit after the keep-alive time (60 seconds by default) with no
        // work, so an idle application holds no multicaster threads. New ones start when the next
        // event arrives.
        executor.setAllowCoreThreadTimeOut(true);
        // Returned uninitialized; the container calls afterPropertiesSet to create the underlying
        // ThreadPoolExecutor and shuts it down when the context closes.
        return executor;
    }
}
