/*
 * Authenticates each request by requiring an Authorization header in Bearer form. It looks up the
 * token through PublicRestService, then asks the same service to validate the token against the
 * stored entity's secret. Every failed check throws instead of returning false, so rejection is
 * always signalled by an exception. A database outage during lookup becomes a 503 ApiException,
 * and any other lookup error becomes a 500.
 */
package net.dravevan._new.infrastructure.rest.v2.intercept;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.rest.v2.exc.ApiException;
import net.dravevan._new.infrastructure.rest.v2.exc.AuthFailedException;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.pub.PublicRestService;

import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

@Slf4j
@RequiredArgsConstructor
public class AuthInterceptor implements HandlerInterceptor {

    private final PublicRestService restService;

    public static final String HEADER_NAME = "Authorization";
    public static final String AUTH_SCHEMA = "Bearer ";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        log.debug("Authenticating request: {} from {}", request.getRequestURI(), request.getRemoteAddr());

        // find auth header with bearer token
        String authHeader = request.getHeader(HEADER_NAME);
        if (!StringUtils.hasText(authHeader)) {
            log.warn("Auth header not found, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        // The prefix check is case-sensitive and includes the trailing space, so "bearer abc" or a
        // bare "Bearer" are both rejected.
        if (!authHeader.startsWith(AUTH_SCHEMA)) {
            log.warn("Bad auth schema, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        // Strips the seven-character prefix, so "Bearer abc123" yields "abc123"; a header of
        // exactly "Bearer " passes both checks above and yields an empty token.
        String token = authHeader.substring(AUTH_SCHEMA.length());

        ApiTokenEntity apiToken;
        try {
            apiToken = restService.findApiToken(token);
        } catch (CannotCreateTransactionException | TransactionSystemException | DataAccessResourceFailureException e) {
            // database is unreachable, cannot authenticate until resolved
            log.warn("Auth failed due to database connectivity: {}", e.getMessage());
            log.debug("Exception", e);
            throw new ApiException(HttpStatus.SERVICE_UNAVAILABLE, "Database connection failed");
        } catch (Exception e) {
            log.warn("Database connection error during authentication.", e);
            throw new ApiException(HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        // A null lookup result means the token is unknown; the secret check below needs the
        // entity, so this check must come first.
        if (apiToken == null) {
            log.warn("Auth token not found, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        // A successful lookup is not enough on its own: the service checks the raw token again
        // against the entity's secret.
        if (!restService.validateApiToken(token, apiToken.getSecret())) {
            log.warn("Auth token is not invalid, from: {}", request.getRemoteAddr());
            throw new AuthFailedException();
        }

        return true;
    }
}
