/*
 * Registers a SearchProcessorImpl as the Spring bean for the SearchProcessor type, so the
 * container creates it and injects it wherever a SearchProcessor is required.
 */
package net.dravevan._new.infrastructure.search.cfg;

import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.SearchProcessorImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SearchProcessorConfiguration {

    @Bean
    SearchProcessor searchProcessor() {
        return new SearchProcessorImpl();
    }
}
