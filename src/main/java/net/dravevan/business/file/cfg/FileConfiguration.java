/*
 * Wires the config file into Spring. The dravevan.config.file.* properties are bound to
 * DravevanConfigProperties, whose path goes, together with the shared descriptor, into an
 * Apache-configuration adapter factory. The factory's adapter backs a single ConfigFileProperties
 * bean, which DravevanConfigFileConfiguration passes to a DefaultDravevanConfigFile. @Import
 * registers both nested configurations, and Spring orders the beans through method parameters and
 * constructor injection.
 */
package net.dravevan.business.file.cfg;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.DefaultDravevanConfigFile;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.repository.RepositoryProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;

import software.pritanor.config.ConfigFileProperties;
import software.pritanor.config.DefaultConfigFileProperties;
import software.pritanor.config.adapter.apache.ApacheConfigurationFilePropertiesAdapterFactory;
import software.pritanor.scheduler.Scheduler;
import software.pritanor.scheduler.SchedulerProperties;

/**
 * File configuration covering main {@link DravevanConfigFile} initialization and service
 */
@EnableConfigurationProperties
@Configuration
@Import({FileConfiguration.DravevanConfigFileConfiguration.class, FileConfiguration.CommonConfigConfiguration.class})
public class FileConfiguration {

    // Binds the dravevan.config.file.* properties. Its path decides which file the adapter factory
    // opens.
    @Bean
    @ConfigurationProperties(prefix = "dravevan.config.file")
    public DravevanConfigProperties dravevanConfigProperties() {
        // Returned empty; Spring binds the prefixed properties onto it after this method returns.
        return new DravevanConfigProperties();
    }

    /**
     * Common file configuration
     */
    @Configuration
    public static class CommonConfigConfiguration {

        /**
         * Wraps the adapter produced by the factory. DravevanConfigFileConfiguration receives this
         * same instance, so DefaultDravevanConfigFile works on it too.
         */
        @Bean
        public ConfigFileProperties configFileProperties(ApacheConfigurationFilePropertiesAdapterFactory factory) {
            return DefaultConfigFileProperties.builder().adapter(factory.get()).build();
        }

        /**
         * Bean for FileProperties factory
         *
         * @return factory for ApacheConfigurationProperties
         */
        @Bean
        @Scope("singleton")
        public ApacheConfigurationFilePropertiesAdapterFactory factory(DravevanConfigProperties dravevanConfigProperties) {
            // The bound path and the descriptor go in together, so the file at that path is
            // described by the key list in AbstractDravevanConfigDescriptorHolder.
            return ApacheConfigurationFilePropertiesAdapterFactory.builder()
                    .path(dravevanConfigProperties.getPath())
                    .configFileDescriptor(AbstractDravevanConfigDescriptorHolder.CONFIG_FILE_DESCRIPTOR)
                    .build();
        }
    }

    /**
     * Configuration of
     * {@link DravevanConfigFile}
     */
    @RequiredArgsConstructor
    @Configuration
    public static class DravevanConfigFileConfiguration {

        private final ApplicationContext appContext;
        private final SchedulerProperties schedulerProperties;
        private final Scheduler scheduler;
        private final RepositoryProvider repositoryProvider;
        /**
         * Injected through the Lombok-generated constructor; this is the bean built in
         * CommonConfigConfiguration.
         */
        private final ConfigFileProperties configFileProperties;

        /**
         * Created only when no other DravevanConfigFile bean exists, so another definition replaces
         * this default.
         */
        @Bean
        @ConditionalOnMissingBean()
        DravevanConfigFile dravevanConfigFile() {
            // Hands over the shared properties object; the builder's @NonNull check rejects a
            // missing one.
            return DefaultDravevanConfigFile.builder().configFileProperties(this.configFileProperties).build();
        }
    }

}
