/*
 * Error endpoint mapped to /error and /not_found for GET, OPTIONS and HEAD that turns the servlet
 * error attributes of the request into one message. Relevant requests are logged as warnings and
 * answered through handleInternal with status 500, in a format chosen from the Accept header.
 * Requests to ignored paths get a bare 500 and are logged only at debug level.
 */
package net.dravevan._new.infrastructure.rest.common.handler.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Deprecated
public class GlobalErrorController extends AbstractErrorHandlingSupport {

    private static final Logger log = LoggerFactory.getLogger(GlobalErrorController.class);

    private static final Collection<String> reasonableAttributes = Collections.unmodifiableCollection(Arrays.asList(
            RequestDispatcher.FORWARD_REQUEST_URI, // original request URI before forwarding
            RequestDispatcher.FORWARD_CONTEXT_PATH, // original context path before forwarding
            RequestDispatcher.FORWARD_SERVLET_PATH, // original servlet path before forwarding
            RequestDispatcher.ERROR_STATUS_CODE, // original response code
            RequestDispatcher.ERROR_MESSAGE, // error message, returns java.lang.String
            RequestDispatcher.ERROR_REQUEST_URI, // original requested URI
            RequestDispatcher.ERROR_EXCEPTION_TYPE, // exception type
            RequestDispatcher.ERROR_EXCEPTION)); // the exception itself

    @RequestMapping(value = {"/error", "/not_found"}, method = {RequestMethod.GET, RequestMethod.OPTIONS, RequestMethod.HEAD})
    public ResponseEntity<?> error(HttpServletRequest request) {
        // Each attribute becomes "name : value", with null or empty-string values shown as "Not
        // specified", and the pairs are joined with ", "; for example, an absent message gives
        // "javax.servlet.error.message : Not specified".
        String errorMsg = reasonableAttributes.stream().map(name -> {
            Object value = request.getAttribute(name);
            if (value instanceof String && ((String) value).isEmpty()) {
                value = null;
            }

            return name + " : " + (value == null ? "Not specified" : value);
        }).collect(Collectors.joining(", "));
        boolean isRelevantRequest = isRelevantRequest(request);

        if (isRelevantRequest) {
            log.warn(errorMsg);
            // isRelevantRequest is always true in this branch, so verbose logging stays on for the
            // text/plain and bodiless responses.
            return handleInternal(request, HttpStatus.INTERNAL_SERVER_ERROR, errorMsg, isRelevantRequest);
        } else {
            log.debug("Filtering irrelevant request. collected info: {}", errorMsg);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
}
