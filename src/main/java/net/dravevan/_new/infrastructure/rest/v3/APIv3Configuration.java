/*
 * Wires the v3 REST API into Spring MVC: it registers four request interceptors on /api/v3 paths
 * and customizes how Spring Data resolves Pageable and Sort controller arguments from request
 * parameters. The interceptors and the Spring Data web properties arrive through the constructor,
 * with the three security interceptors supplied by the imported security configuration.
 * Registration order matters because Spring MVC runs the preHandle callbacks in the order the
 * interceptors were added.
 */
package net.dravevan._new.infrastructure.rest.v3;

import java.util.Arrays;

import net.dravevan._new.infrastructure.rest.v2.intercept.StateInterceptor;
import net.dravevan._new.infrastructure.rest.v3.docs.ApiV3DocumentationConfiguration;

import org.springframework.boot.autoconfigure.data.web.SpringDataWebProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.web.config.PageableHandlerMethodArgumentResolverCustomizer;
import org.springframework.data.web.config.SortHandlerMethodArgumentResolverCustomizer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableConfigurationProperties(SpringDataWebProperties.class)
@Import({
        APIv3SecurityConfiguration.class
})
public class APIv3Configuration implements WebMvcConfigurer {

    public static final String API_V3_BASE_PATH = "/api/v3";
    // Ant-style pattern matching every path under the base, for example /api/v3/credentials/1.
    public static final String API_V3_ENDPOINT_PATTERN = API_V3_BASE_PATH + "/**";
    private static final String API_V3_CREDENTIALS_ENDPOINT_PATTERN = API_V3_BASE_PATH + "/credentials/**";
    private final static String API_V3_CLI_ENDPOINT_PATTERN = API_V3_BASE_PATH + "/cli_mode_change_passwords/**";

    private final StateInterceptor stateInterceptor;
    private final SpringDataWebProperties properties;
    private final AuthenticationInterceptor authenticationInterceptor;
    private final AuthorizationInterceptor authorizationInterceptor;
    private final CredentialsSecurityEndpointsInterceptor credentialsEndpointsInterceptor;

    @Override
    public void addInterceptors(final InterceptorRegistry registry) {
        // Authentication is registered first and covers every v3 path except the Swagger
        // documentation URLs, so it is consulted before authorization.
        registry.addInterceptor(authenticationInterceptor)
                .addPathPatterns(API_V3_ENDPOINT_PATTERN)
                .excludePathPatterns(ApiV3DocumentationConfiguration.SWAGGER_URL_PATTERNS);

        registry.addInterceptor(authorizationInterceptor)
                .addPathPatterns(API_V3_ENDPOINT_PATTERN)
                .excludePathPatterns(ApiV3DocumentationConfiguration.SWAGGER_URL_PATTERNS);

        // Unlike the two interceptors above, the state interceptor has no Swagger exclusion.
        registry.addInterceptor(stateInterceptor)
                .addPathPatterns(API_V3_ENDPOINT_PATTERN);

        // Registered last and only for the credentials and CLI password-change paths, on top of
        // the three interceptors above.
        registry.addInterceptor(credentialsEndpointsInterceptor)
                .addPathPatterns(Arrays.asList(
                        API_V3_CREDENTIALS_ENDPOINT_PATTERN,
                        API_V3_CLI_ENDPOINT_PATTERN));
    }

    /*
     * Applies the Spring Data web pageable properties to the resolver
     */
    @Bean
    public PageableHandlerMethodArgumentResolverCustomizer pageableCustomizer() {
        return resolver -> {

            // Parameter names, one-based indexing, prefix and qualifier delimiter are all copied
            // from the spring.data.web pageable settings onto the resolver.
            final SpringDataWebProperties.Pageable pageable = this.properties.getPageable();
            resolver.setPageParameterName(pageable.getPageParameter());
            resolver.setSizeParameterName(pageable.getSizeParameter());
            resolver.setOneIndexedParameters(pageable.isOneIndexedParameters());
            resolver.setPrefix(pageable.getPrefix());
            resolver.setQualifierDelimiter(pageable.getQualifierDelimiter());
            
            // The fallback applies when a request gives no paging parameters; PageRequest pages
            // are zero-based internally, so a default size of 20 yields page 0 holding 20 items.
            resolver.setFallbackPageable(PageRequest.of(0, pageable.getDefaultPageSize()));
            // Requested sizes above the configured maximum are capped by the resolver.
            resolver.setMaxPageSize(pageable.getMaxPageSize());
        };
    }

    @Bean
    public SortHandlerMethodArgumentResolverCustomizer sortCustomizer() {
        // Only the sort parameter name is copied from the properties.
        return resolver -> resolver.setSortParameter(this.properties.getSort().getSortParameter());
    }

    public APIv3Configuration(final StateInterceptor stateInterceptor, final SpringDataWebProperties properties, final AuthenticationInterceptor authenticationInterceptor, final AuthorizationInterceptor authorizationInterceptor, final CredentialsSecurityEndpointsInterceptor credentialsEndpointsInterceptor) {
        this.stateInterceptor = stateInterceptor;
        this.properties = properties;
        this.authenticationInterceptor = authenticationInterceptor;
        this.authorizationInterceptor = authorizationInterceptor;
        this.credentialsEndpointsInterceptor = credentialsEndpointsInterceptor;
    }
}
