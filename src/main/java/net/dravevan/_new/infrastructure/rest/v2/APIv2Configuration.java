/*
 * Registers request interceptors for every path under the v2 API base and supplies the beans they
 * use, all built around the injected PublicRestService. For each matching request, the state
 * interceptor is added before the auth interceptor, so it runs first.
 */
package net.dravevan._new.infrastructure.rest.v2;

import lombok.RequiredArgsConstructor;

import net.dravevan._new.infrastructure.rest.v2.intercept.AuthInterceptor;
import net.dravevan._new.infrastructure.rest.v2.intercept.StateInterceptor;
import net.dravevan.service.pub.PublicRestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@RequiredArgsConstructor
public class APIv2Configuration implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(APIv2Configuration.class);

    public static final String API_V2_BASE_PATH = "/api/v2";
    public static final String API_V2_BASE_PATH_PATTERN = API_V2_BASE_PATH + "/**";

    /**
     * Lombok's generated constructor takes both final fields, so Spring injects them.
     */
    private final PublicRestService restService;

    private final StateInterceptor stateInterceptor;

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        registry.addInterceptor(stateInterceptor).addPathPatterns(API_V2_BASE_PATH_PATTERN);
        // Inside a @Configuration class, calling the bean method returns the container's singleton
        // rather than a fresh instance.
        registry.addInterceptor(authInterceptor()).addPathPatterns(API_V2_BASE_PATH_PATTERN);
    }

    @Bean
    HandlerInterceptor authInterceptor() {
        return new AuthInterceptor(restService);
    }

    @Bean
    @ConditionalOnMissingBean(RestControllerV2.class)
    RestControllerV2 restControllerV2() {
        return new RestControllerV2(restService);
    }

}
