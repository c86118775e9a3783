/*
 * Spring configuration that registers a single CredentialsCreateCommandValidatorFactory bean.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation.cfg;

import net.dravevan._new.application.credentials.use_case.credentials_create.validation.CredentialsCreateCommandValidatorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ValidationConfiguration {

    @Bean
    CredentialsCreateCommandValidatorFactory createCredentialsCommandValidationFactory() {
        // build() is called straight after builder(), so the factory gets whatever the builder
        // yields with no options set in between.
        return CredentialsCreateCommandValidatorFactory.builder()
                .build();
    }
}
