/*
 * Builds the v3 security beans that APIv3Configuration imports and injects. The authentication and
 * credentials-endpoint interceptors share the single injected PublicRestService, while the
 * authorization interceptor takes no dependencies. The controller advice bean turns security
 * exceptions into status codes.
 */
package net.dravevan._new.infrastructure.rest.v3;

import net.dravevan.service.pub.PublicRestService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class APIv3SecurityConfiguration {

    private final PublicRestService restService;

    @Bean
    AuthenticationInterceptor authenticationInterceptor() {
        return new AuthenticationInterceptor(restService);
    }

    @Bean
    AuthorizationInterceptor authorizationInterceptor() {
        return new AuthorizationInterceptor();
    }

    @Bean
    CredentialsSecurityEndpointsInterceptor secureCredentialsEndpointsInterceptor() {
        return new CredentialsSecurityEndpointsInterceptor(restService);
    }

    @Bean
    ApiV3SecurityControllerAdvice securityErrorHandler() {
        return new ApiV3SecurityControllerAdvice();
    }

    public APIv3SecurityConfiguration(final PublicRestService restService) {
        this.restService = restService;
    }
}
