package net.dravevan._new.infrastructure.rest.v3;

import net.dravevan._new.infrastructure.rest.v2.intercept.StateInterceptor;
import net.dravevan.service.pub.PublicRestService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * APIv3Configuration imports this class and injects these beans to register them as interceptors;
 * APIv2Configuration registers the state interceptor too.
 */
@Configuration
public class APIv3SecurityConfiguration {

    private final PublicRestService restService;

    @Bean
    AuthenticationInterceptor authenticationInterceptor() {
        return new AuthenticationInterceptor(restService);
    }

    /**
     * Shared by the v2 and v3 interceptor chains.
     */
    @Bean
    StateInterceptor stateInterceptor() {
        return new StateInterceptor(restService);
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
