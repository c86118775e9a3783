/*
 * Blocks API requests while the application is not in its normal running state, reading the
 * current state from PublicRestService once per request. A request passes if the state is OkState,
 * if it targets the health endpoint, or if the state is LicensingOfflineState and the request is
 * not one of the device or zone write operations checked below. Otherwise a BadStateException with
 * status 503 is thrown with a state-specific message. During boot the message comes from the
 * boot's progress or, on error, from the failing step's error code. A boot that has finished in
 * the meantime is resolved again against a fresh state.
 */
package net.dravevan._new.infrastructure.rest.v2.intercept;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.rest.v2.exc.BadStateException;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.service.pub.PublicRestService;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.boot.Boot;
import net.dravevan.system.bootstrap.boot.step.ConfigFileAccessibilityBootStep;
import net.dravevan.system.bootstrap.boot.step.LoggingPathAccessibilityBootStep;
import net.dravevan.system.state.AbstractState;
import net.dravevan.system.state.states.BootState;
import net.dravevan.system.state.states.DatabaseErrorState;
import net.dravevan.system.state.states.LicenseKeyConfirmationState;
import net.dravevan.system.state.states.LicenseKeyErrorState;
import net.dravevan.system.state.states.LicensingOfflineState;
import net.dravevan.system.state.states.OkState;
import net.dravevan.system.state.states.WizardState;

import org.springframework.http.HttpStatus;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Keeps no per-request fields; the matcher and the service are shared by all requests.
 */
@Slf4j
@RequiredArgsConstructor
public class StateInterceptor implements HandlerInterceptor {

    private final PathMatcher matcher = new AntPathMatcher();

    private final PublicRestService restService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        log.debug("Checking API request pre-handle conditions");

        // Read once and reused for both the permission check and the message, unless the FINISHED
        // boot branch in resolveErrorMessage reads it again.
        AbstractState state = this.restService.getDravevanState();

        if(this.canHandleRequest(request, state)) {
            return true;
        }

        String errorMessage = this.resolveErrorMessage(state);

        log.warn("Request denied: {}", errorMessage);

        // Thrown rather than returning false, so no response is written here and the 503 reaches
        // the client only through the exception.
        throw new BadStateException(HttpStatus.SERVICE_UNAVAILABLE, errorMessage);
    }

    private boolean canHandleRequest(HttpServletRequest request, AbstractState state) {
        // Checks run in order and short-circuit; the health endpoint stays reachable in every
        // state, including during boot or a database error.
        return this.isOkState(state)
                || this.requestingHealthEndpoint(request)
                || this.isAllowedOperationInLicensingOfflineState(request, state);
    }

    private boolean isOkState(AbstractState state) {
        return state instanceof OkState;
    }

    private boolean requestingHealthEndpoint(HttpServletRequest request) {
        // There is no wildcard, so only that exact path matches; a sub-path such as
        // "/api/v2/health/db" is refused unless another rule allows it.
        return matcher.match("/api/v2/health", request.getRequestURI());
    }

    private boolean isAllowedOperationInLicensingOfflineState(HttpServletRequest request, AbstractState state) {
        // Both restrictions must hold; any request outside the devices and zones paths is allowed
        // while licensing is offline.
        return state instanceof LicensingOfflineState
                && this.isNotDeviceRestrictedAPIv2Endpoint(request)
                && this.isNotZoneRestrictedAPiv3Endpoint(request);
    }

    private boolean isNotDeviceRestrictedAPIv2Endpoint(HttpServletRequest request) {
        if(matcher.match("/api/v2/devices/**", request.getRequestURI())) {
            // Method names are compared case-sensitively here, and PUT and GET are not listed, so
            // they stay allowed. Example: DELETE /api/v2/devices/12 returns false and is denied
            // while offline, while GET /api/v2/devices/12 returns true.
            switch (request.getMethod()) {
                case "DELETE":
                case "POST":
                case "PATCH":
                    return false;
                default:
                    return true;
            }
        }

        return true;
    }

    private boolean isNotZoneRestrictedAPiv3Endpoint(@NonNull HttpServletRequest request) {
        if(matcher.match("/api/v3/zones/**", request.getRequestURI())) {
            // PUT and DELETE are refused on every zones path, including the collection root, and
            // are compared case-insensitively, unlike the devices check.
            if (request.getMethod().equalsIgnoreCase("PUT") || request.getMethod().equalsIgnoreCase("DELETE")) {
                return false;
            }

            if (request.getMethod().equalsIgnoreCase("POST")) {
                // POST is refused only at the collection root and for the three proxy actions, and
                // "**" lets the proxy suffix sit at any depth. So POST
                // /api/v3/zones/7/proxy:netxms returns false, while POST /api/v3/zones/7/refresh
                // returns true.
                if (matcher.match("/api/v3/zones", request.getRequestURI())
                        ||
                        matcher.match("/api/v3/zones/**/proxy:remote_core", request.getRequestURI())
                        ||
                        matcher.match("/api/v3/zones/**/proxy:netxms", request.getRequestURI())
                        ||
                        matcher.match("/api/v3/zones/**/proxy:embedded", request.getRequestURI())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Resolves the message for the client and log depending of the {@link AbstractState#getClass()}
     *
     * @param state Dravevan state
     *
     * @return error message
     */
    private String resolveErrorMessage(AbstractState state) {
        // Stays null when no branch sets it, which triggers the generic fallback at the end; the
        // ERROR and FINISHED branches return directly and skip that fallback.
        String msg = null;

        if (state instanceof BootState) {
            BootState bootState = (BootState) state;

            Boot boot = bootState.getBoot();

            AbstractStep currentStep = boot.getCurrent();

            // This is the boot process's own state enum, a different type from the BootState class
            // checked above, which is why it needs the fully qualified name.
            net.dravevan.system.bootstrap.boot.BootState bootState1 = boot.getState();

            switch (bootState1) {
                case STANDBY:
                case INITIALIZED:
                case RUNNING:
                    // STANDBY, INITIALIZED and RUNNING all produce the same startup message; the
                    // step in progress is not reported.
                    msg = ApplicationName.VALUE + " is starting up";
                    break;

                // If the fresh state is now OkState, none of the instanceof branches match and the
                // generic fallback message is returned.
                case FINISHED:
                    // boot has finished meanwhile, resolve again against the current state
                    return this.resolveErrorMessage(this.restService.getDravevanState());

                case ERROR:
                    // currentStep is the step the boot stopped on; the two casts below rely on
                    // that step being of the matching step class when that error code is reported.
                    switch (currentStep.getErrorCode()) {
                        case PROP_FILE_INIT_FAILURE:
                            return "Could not create '" + ((ConfigFileAccessibilityBootStep) currentStep).getPath()
                                    + "' file. Please check permissions or path availability and restart "
                                    + ApplicationName.VALUE + ".";

                        case PROP_FILE_DB_TYPE_UNKNOWN:
                            return "Malformed database config - unknown database type. Please fix database type in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case PROP_FILE_ENC_KEY_MISSING:
                            return "Malformed database config - encryption key is missing. Please fix database encryption key in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case PROP_FILE_LICENSE_KEY_EQUALITY:
                            return "License key stored in the external properties file does not equal to the key stored in the database. You need to log in to "
                                    + ApplicationName.VALUE + " and confirm or discard this change it.";

                        case PROP_FILE_MALFORMED:
                            return "Malformed database config - database config is not complete. Please fix database config in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case LOGGING_PATH_ACCESSIBILITY:
                            return "Could not create logging directory '"
                                    + ((LoggingPathAccessibilityBootStep) currentStep).getLoggingPath()
                                    + "'. Please check permissions or path availability and restart "
                                    + ApplicationName.VALUE + ".";

                        case DB_UNKNOWN_NAME:
                            return "Could not connect to database - unknown database name. Please fix database name in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case DB_UNKNOWN_HOST:
                            return "Could not connect to database - unknown database host. Please fix database host in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case DB_INVALID_USERNAME_OR_PASSWORD:
                            return "Could not connect to database - incorrect username or password, or user not allowed to connect. Please fix username and password in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case DB_ACCESS_DENIED:
                            return "The configured database user does have not access to the configured database. Please fix the issue and restart "
                                    + ApplicationName.VALUE + ".";

                        case DB_INVALID_ENC_KEY:
                            return "Could not connect to database - invalid encryption key. Please fix encryption key in configuration file and restart "
                                    + ApplicationName.VALUE + ".";

                        case DB_DATA_MALFORMED:
                            return "Database data validation failed. Please contact support or delete the database and restart "
                                    + ApplicationName.VALUE + " to be redirected to the setup wizard.";

                        case DB_STRUCTURE_INCONSISTENCY:
                            return "Database structure is inconsistent. Please contact support, or delete the database and restart "
                                    + ApplicationName.VALUE + " to be redirected to the setup wizard.";

                        case DB_CONNECTION_REFUSED:
                            return "Could not connect to database - connection refused. This is most likely a database issue. Please fix the database and restart " + ApplicationName.VALUE + ". Alternatively, contact support if this problem persists.";

                        case DB_CONNECTION_TIMED_OUT:
                            return "Could not connect to database - connection timed out. Please make sure database connection is possible and restart " + ApplicationName.VALUE + ". Alternatively, contact support if this problem persists.";

                        case DB_UPDATE_FAILURE:
                            return "Could not upgrade the database. Please contact support or restart " + ApplicationName.VALUE + " and try again. ";

                        case DB_CONNECTION_FAILURE:
                            return "Could not connect to database. This is most likely a database issue. Please fix the database and restart " + ApplicationName.VALUE + ". Alternatively, contact support if this problem persists.";

                        case DB_PROBLEM:
                            return "Database problem occurred. Please contact support or restart " + ApplicationName.VALUE + " and try again.";

                        // Unlisted codes fall back to the failing step's exception message; with
                        // %s, a null message becomes the text "null".
                        default:
                            return String.format("%s", currentStep.getException().getMessage());
                    }

                default:
                    // Any other boot state escapes as UnsupportedOperationException instead of
                    // BadStateException.
                    throw new UnsupportedOperationException("Unsupported operation for value: " + bootState1);
            }
        } else if (state instanceof WizardState) {
            msg = "Configuration wizard is not complete";
        } else if (state instanceof DatabaseErrorState) {
            msg = ApplicationName.VALUE + " is unable to connect to database";
        } else if (state instanceof LicenseKeyErrorState) {
            msg = "License key used by " + ApplicationName.VALUE + " is invalid";
        } else if (state instanceof LicensingOfflineState) {
            // Reached for LicensingOfflineState only when the request is a restricted device or
            // zone write, since every other request passes in that state.
            msg = ApplicationName.VALUE + " is unable to connect to licensing server";
        } else if (state instanceof LicenseKeyConfirmationState) {
            msg = ApplicationName.VALUE + " required new license key confirmation";
        }

        // Covers any state without a branch above, such as OkState after the FINISHED
        // re-resolution.
        if (msg == null) {
            log.warn("Unable to resolve error message for state {}", state);
            msg = "Unable to use " + ApplicationName.VALUE + " API";
        }

        return msg;
    }
}
