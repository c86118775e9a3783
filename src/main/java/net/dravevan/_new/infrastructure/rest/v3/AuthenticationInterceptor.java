/*
 * Authenticates each REST request before its handler runs. The request must carry an Authorization
 * header that starts with the bearer prefix. The rest of the header is looked up as a token
 * through PublicRestService and then checked against that token's stored secret. Every failed step
 * logs a warning and throws AuthenticationException, so returning true always means the token
 * passed all checks.
 */
package net.dravevan._new.infrastructure.rest.v3;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.pub.PublicRestService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * {@link HandlerInterceptor} implementation that is used for
 * authenticating REST API requests.
 */
public class AuthenticationInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AuthenticationInterceptor.class);

    public static final String HEADER_NAME = "Authorization";
    /**
     * The trailing space belongs to the prefix, so the substring below drops both the word and the
     * separator; startsWith makes the match case-sensitive.
     */
    public static final String AUTH_SCHEMA = "Bearer ";

    private final PublicRestService restService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        log.debug("Authenticating request: '{}' from '{}'", request.getRequestURI(), request.getRemoteAddr());

        String authHeader = request.getHeader(HEADER_NAME);
        // hasText rejects null, empty and whitespace-only values alike, so a missing header and a
        // blank one are handled the same way.
        if (!StringUtils.hasText(authHeader)) {
            log.warn("Auth header not found, from: '{}'", request.getRemoteAddr());
            throw new AuthenticationException();
        }

        if (!authHeader.startsWith(AUTH_SCHEMA)) {
            log.warn("Bad auth schema, from: '{}'", request.getRemoteAddr());
            throw new AuthenticationException();
        }

        // For "Bearer abc123" the token is "abc123"; nothing is trimmed, so extra spaces after the
        // prefix stay part of the token and the lookup will not match it.
        String token = authHeader.substring(AUTH_SCHEMA.length());

        ApiTokenEntity apiToken;
        try {
            apiToken = restService.findApiToken(token);
        } catch (CannotCreateTransactionException | TransactionSystemException | DataAccessResourceFailureException e) {
            log.warn("Failed to retrieve token", e);
            throw new AuthenticationException();
        }

        if (apiToken == null) {
            log.warn("Auth token not found, from: '{}'", request.getRemoteAddr());
            throw new AuthenticationException();
        }

        // Finding the token is not enough; it must also validate against the secret stored on the
        // found entity.
        if (!restService.validateApiToken(token, apiToken.getSecret())) {
            log.warn("Auth token is not invalid, from: '{}'", request.getRemoteAddr());
            throw new AuthenticationException();
        }

        return true; // we are done!
    }

    public AuthenticationInterceptor(final PublicRestService restService) {
        this.restService = restService;
    }
}
