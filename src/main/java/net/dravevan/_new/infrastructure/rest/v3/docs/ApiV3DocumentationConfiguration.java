/*
 * Spring MVC configuration for the version 3 API documentation: it imports the springdoc beans
 * that build the OpenAPI document and serve Swagger UI, describes the document and a bearer-token
 * security scheme through annotations that springdoc reads, and, as a WebMvcConfigurer, registers
 * an authentication interceptor that applies only to the documentation and UI paths.
 */
package net.dravevan._new.infrastructure.rest.v3.docs;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeIn;
import io.swagger.v3.oas.annotations.enums.SecuritySchemeType;
import io.swagger.v3.oas.annotations.info.Info;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;
import io.swagger.v3.oas.annotations.security.SecurityScheme;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springdoc.core.SpringDocConfigProperties;
import org.springdoc.core.SpringDocConfiguration;
import org.springdoc.core.SpringDocUIConfiguration;
import org.springdoc.core.SwaggerUiConfigParameters;
import org.springdoc.core.SwaggerUiConfigProperties;
import org.springdoc.core.SwaggerUiOAuthProperties;
import org.springdoc.data.rest.SpringDocDataRestConfiguration;
import org.springdoc.webmvc.core.MultipleOpenApiSupportConfiguration;
import org.springdoc.webmvc.core.SpringDocWebMvcConfiguration;
import org.springdoc.webmvc.ui.SwaggerConfig;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The security requirement refers to the scheme only by the name token-security, so both
 * annotations must use the same string; together they mark every operation in the generated
 * document as needing an HTTP bearer JWT in the Authorization header.
 */
@Configuration
@Import({
        // Importing these springdoc configuration and property classes explicitly makes their
        // beans part of the context wherever this configuration is loaded.
        SpringDocConfigProperties.class,
        SpringDocConfiguration.class,
        SpringDocUIConfiguration.class,
        SwaggerUiOAuthProperties.class,
        SwaggerUiConfigParameters.class,
        SwaggerUiConfigProperties.class,
        SwaggerConfig.class,
        SpringDocWebMvcConfiguration.class,
        MultipleOpenApiSupportConfiguration.class,
        SpringDocDataRestConfiguration.class
})
@OpenAPIDefinition(
        info = @Info(
                title = "Dravevan API documentation",
                version = "3.0",
                description = "This is a draft of Dravevan API v3, some changes are to be expected, but the overall structure of data should not change.<br>We will add more response HTTP status codes to be more specific if a request cannot be completed successfully. <br>Also, we will add more endpoints to access resources or to expose more operations that are accessible via GUI. <br>However, if you find anything missing, or you have any suggestions please let us know.<br><br>Authorization <br>Every request has to include Authorization header following Bearer scheme as shown below.\n<br>Authorization: Bearer 'token'\n<br><br>Filters:<br>Endpoints that return list of resources use filters and pagination. If a filter has more properties then a logical 'AND' is used. If a property is a list then a logical 'OR' is used between values of a property."
        ),
        security = @SecurityRequirement(
                name = "token-security"
        ),
        tags = @Tag(
                name = "Zones",
                description = ""
        )
)
@SecurityScheme(
        name = "token-security",
        scheme = "bearer",
        bearerFormat = "JWT",
        paramName = "Authorization",
        type = SecuritySchemeType.HTTP,
        in = SecuritySchemeIn.HEADER
)
public class ApiV3DocumentationConfiguration implements WebMvcConfigurer {

    // These are Ant-style patterns whose trailing double star matches sub-paths of any depth, so
    // each one covers every path under its prefix.
    private static final String SWAGGER_DOCS_URL_PATTERN = "/api/v3/docs/**";
    private static final String SWAGGER_UI_REQUEST_URL_PATTERN = "/api/v3/ui/**";
    private static final String SWAGGER_UI_RENDER_URL_PATTERN = "/api/v3/swagger-ui/**";
    // The list is public so other code can reuse it, and unmodifiable, so adding or removing
    // entries throws UnsupportedOperationException.
    public static final List<String> SWAGGER_URL_PATTERNS = Collections.unmodifiableList(
            Arrays.asList(SWAGGER_DOCS_URL_PATTERN, SWAGGER_UI_REQUEST_URL_PATTERN, SWAGGER_UI_RENDER_URL_PATTERN));


    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The interceptor runs only for requests that match these patterns; no other path passes
        // through it.
        registry.addInterceptor(
                new ApiV3DocumentationAuthenticationHandlerInterceptor()
        ).addPathPatterns(SWAGGER_URL_PATTERNS);
    }
}
