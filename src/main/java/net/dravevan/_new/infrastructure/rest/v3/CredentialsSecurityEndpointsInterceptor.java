package net.dravevan._new.infrastructure.rest.v3;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.pub.PublicRestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Interceptor is applied on REST endpoints that do not allow access by default.
 * These endpoints have to be explicitly unlocked by assigning allow access to credentials
 * flag to the corresponding authentication token.
 */
@RequiredArgsConstructor
public class CredentialsSecurityEndpointsInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(CredentialsSecurityEndpointsInterceptor.class);

    @NonNull
    private final PublicRestService restService;


    /**
     * Unlike AuthenticationInterceptor, this does not check the token secret. It only requires
     * that findApiToken returns an entity with the credentials-access flag set.
     */
    @Override
    public boolean preHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler) throws Exception {
        String authTokenHeader = null;
        // 7 is the length of "Bearer ". A missing header or one shorter than 7 characters throws
        // and ends in 403. The scheme text itself is not compared.
        try{
            authTokenHeader = request.getHeader("Authorization").substring(7).trim();
        }
        catch(Exception e) {
            // Only the message is logged, not the exception.
            log.error("Authentication token couldn't be parsed");
        }
        if (authTokenHeader != null) {
            ApiTokenEntity apiToken = restService.findApiToken(authTokenHeader);
            if (apiToken != null && apiToken.isAllowAccessToCredentials()) {
                return true;
            }
        }
        // The status is set with no body, and returning false stops the handler from running.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        return false;
    }

}
