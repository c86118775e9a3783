/*
 * Registers DatabaseExceptionAspect as a Spring bean, so the container creates and manages the
 * aspect instance.
 */
package net.dravevan._new.infrastructure.aspects.cfg;

import net.dravevan._new.infrastructure.aspects.DatabaseExceptionAspect;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CustomAopConfiguration {

    @Bean
    DatabaseExceptionAspect databaseExceptionAspect() {

        return new DatabaseExceptionAspect();
    }
}
