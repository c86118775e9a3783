package net.dravevan.business.core.cfg;

import net.dravevan.business.core.CoreProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties
public class CorePropertiesConfiguration {

    /**
     * Properties under dravevan.server.core are bound onto this instance after creation, so getters
     * such as getRequestDeliveryPoolSize return configured values.
     */
    @Bean
    @ConfigurationProperties("dravevan.server.core")
    CoreProperties coreProperties() {
        return new CoreProperties();
    }
}
