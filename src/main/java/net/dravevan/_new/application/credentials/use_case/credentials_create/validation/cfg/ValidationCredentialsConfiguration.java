/*
 * Registers a Spring bean supplying the credentials-create command validator factory, built with
 * no builder options set.
 */
package net.dravevan._new.application.credentials.use_case.credentials_create.validation.cfg;

import net.dravevan._new.application.credentials.use_case.credentials_create.validation.CredentialsCreateCommandValidatorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ValidationCredentialsConfiguration {

    /**
     * Spring names this bean after the method, createCredentialsCommandValidationFactory.
     */
    @Bean
    CredentialsCreateCommandValidatorFactory createCredentialsCommandValidationFactory() {
        return CredentialsCreateCommandValidatorFactory.builder().build();
    }
}
