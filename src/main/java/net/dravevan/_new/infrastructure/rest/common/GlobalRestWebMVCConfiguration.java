/*
 * Spring MVC configuration, enabled through @EnableWebMvc and extending
 * DelegatingWebMvcConfiguration, that registers two error-handling beans: a handler for
 * Vaadin-originated requests and a global REST exception resolver. It also publishes the REST API
 * base path as a constant, plus an Ant-style pattern built from it.
 */
package net.dravevan._new.infrastructure.rest.common;

import net.dravevan._new.infrastructure.rest.common.handler.api.GlobalRestExceptionResolver;
import net.dravevan._new.infrastructure.rest.common.handler.web.VaadinRequestExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.DelegatingWebMvcConfiguration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

@Configuration
@EnableWebMvc
public class GlobalRestWebMVCConfiguration extends DelegatingWebMvcConfiguration {

    private static final Logger log = LoggerFactory.getLogger(GlobalRestWebMVCConfiguration.class);

    public static final String REST_API_BASE_PATH = "/api";
    public static final String REST_API_BASE_PATH_PATTERN = REST_API_BASE_PATH + "/**";

    @Bean
    VaadinRequestExceptionHandler vaadinRequestExceptionHandler() {
        return new VaadinRequestExceptionHandler();
    }

    @Bean
    @ConditionalOnMissingBean
    GlobalRestExceptionResolver globalRestExceptionResolver() {
        return new GlobalRestExceptionResolver();
    }
}
