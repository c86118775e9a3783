/*
 * Acts as the catch-all REST error handler: every exception thrown by a controller that reaches
 * this advice is logged with the request URI, HTTP method and remote address. It is then sorted by
 * an instanceof chain into an HTTP status and a client-facing message. Each branch builds its
 * response through handleInternal, inherited from AbstractErrorHandlingSupport, and the 404 branch
 * also uses the inherited isRelevantRequest. The chain order matters because some listed types are
 * subclasses of others, so each subclass must be tested before its parent. A failure inside a
 * branch is caught and turned into a generic 500, and anything unmatched falls through to another
 * generic 500.
 */
package net.dravevan._new.infrastructure.rest.common.handler.api;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.rest.v2.exc.ApiException;

import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.transaction.TransactionException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * The order value is near the lowest precedence, so advice with a smaller order value is consulted
 * first and this one only sees what those leave unhandled.
 */
@Slf4j
@RestControllerAdvice
@Order(Integer.MAX_VALUE - 100)
public class GlobalRestExceptionResolver extends AbstractErrorHandlingSupport {

    /**
     * Because Exception.class is in the list, every exception routed here lands in this one
     * method; the specific entries do not pick a branch, the instanceof chain in the body does.
     */
    @ExceptionHandler({
            TransactionException.class,
            DataAccessException.class,
            ApiException.class,
            MissingPathVariableException.class,
            ConversionNotSupportedException.class,
            MissingServletRequestParameterException.class,
            ServletRequestBindingException.class,
            MethodArgumentTypeMismatchException.class,
            TypeMismatchException.class,
            HttpMessageNotReadableException.class,
            MissingServletRequestPartException.class,
            MethodArgumentNotValidException.class,
            BindException.class,
            NoHandlerFoundException.class,
            HttpRequestMethodNotSupportedException.class,
            HttpMediaTypeNotSupportedException.class,
            HttpMediaTypeNotAcceptableException.class,
            HttpMessageNotWritableException.class,
            AsyncRequestTimeoutException.class,
            Exception.class
    })
    public ResponseEntity<?> handleAllExceptions(HttpServletRequest request, Exception exc) {
        // SLF4J fills the three placeholders with URI, method and address and treats the trailing
        // exception as the throwable, so the full stack trace is logged at warn for every case,
        // including 404s and client errors.
        log.warn("Handling exception thrown by REST API call, endpoint = '{}' method = '{}', from '{}'",
                request.getRequestURI(), request.getMethod(), request.getRemoteAddr(), exc);

        // A branch that throws while building its response, for example from handleInternal, is
        // caught below and answered with a 500 instead of escaping the advice.
        try {
            if (exc instanceof TransactionException) {
                return handleTransactionException(request);
            }

            // DataAccessResourceFailureException is a DataAccessException, so the split between
            // 503 and 422 happens inside the helper rather than here.
            if (exc instanceof DataAccessException) {
                return handleDataAccessException(request, (DataAccessException) exc);
            }

            if (exc instanceof ApiException) {
                return handleApiException(request, (ApiException) exc);
            }

            // MissingPathVariableException and MissingServletRequestParameterException are
            // ServletRequestBindingExceptions, so both must stay above that branch or they would
            // be answered by it.
            if (exc instanceof MissingPathVariableException) {
                return handleMissingPathVariableException(request, (MissingPathVariableException) exc);
            }

            if (exc instanceof ConversionNotSupportedException) {
                return handleConversionNotSupportedException(request, (ConversionNotSupportedException) exc);
            }

            if (exc instanceof MissingServletRequestParameterException) {
                return handleMissingServletRequestParameterException(request, (MissingServletRequestParameterException) exc);
            }

            if (exc instanceof ServletRequestBindingException) {
                return handleServletRequestBindingException(request, (ServletRequestBindingException) exc);
            }

            // MethodArgumentTypeMismatchException is a TypeMismatchException; keeping it first
            // gives it the short message naming only the argument.
            if (exc instanceof MethodArgumentTypeMismatchException) {
                return handleMethodArgumentTypeMismatchException(request, (MethodArgumentTypeMismatchException) exc);
            }

            if (exc instanceof TypeMismatchException) {
                return handleTypeMismatchException(request, (TypeMismatchException) exc);
            }

            if (exc instanceof HttpMessageNotReadableException) {
                return handleHttpMessageNotReadableException(request);
            }

            if (exc instanceof MissingServletRequestPartException) {
                return handleMissingServletRequestPartException(request, (MissingServletRequestPartException) exc);
            }

            // Kept ahead of BindException so that, where it is also a BindException, it still gets
            // the field-error message built in its own helper.
            if (exc instanceof MethodArgumentNotValidException) {
                return handleMethodArgumentNotValidException(request, (MethodArgumentNotValidException) exc);
            }

            if (exc instanceof BindException) {
                return handleBindException(request, (BindException) exc);
            }

            if (exc instanceof NoHandlerFoundException) {
                return handleNoHandlerFoundException(request);
            }

            if (exc instanceof HttpRequestMethodNotSupportedException) {
                return handleHttpRequestMethodNotSupportedException(request, (HttpRequestMethodNotSupportedException) exc);
            }

            if (exc instanceof HttpMediaTypeNotSupportedException) {
                return handleHttpMediaTypeNotSupportedException(request);
            }

            if (exc instanceof HttpMediaTypeNotAcceptableException) {
                return handleHttpMediaTypeNotAcceptableException(request);
            }

            if (exc instanceof HttpMessageNotWritableException) {
                return handleHttpMessageNotWritableException(request);
            }

            if (exc instanceof AsyncRequestTimeoutException) {
                return handleAsyncRequestTimeoutException(request);
            }

        } catch (Exception unhandledExc) {
            // The original exception was already logged above; this logs the secondary failure and
            // hides both from the client behind a fixed message.
            log.warn("Exception handling failed, url: '{}'", request.getRequestURI(), unhandledExc);
            return this.handleInternal(
                    request,
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    "Error handling failed, please contact us");
        }

        // Reached only when no branch matched, for instance a NullPointerException from a
        // controller, which got here through the Exception.class entry.
        return this.handleInternal(
                request,
                HttpStatus.INTERNAL_SERVER_ERROR,
                "Unknown error, please contact us");
    }

    /**
     * Every transaction failure is answered 503 with the same text as a database connection
     * failure, whatever its cause.
     */
    private ResponseEntity<?> handleTransactionException(HttpServletRequest request) {
        return this.handleInternal(
                request,
                HttpStatus.SERVICE_UNAVAILABLE,
                "Database connection failed");
    }

    private ResponseEntity<?> handleDataAccessException(HttpServletRequest request, DataAccessException e) {
        // A resource failure, such as a lost connection, becomes 503; any other data access error,
        // such as a constraint violation, becomes 422.
        if (e instanceof DataAccessResourceFailureException) {
            return this.handleInternal(
                    request,
                    HttpStatus.SERVICE_UNAVAILABLE,
                    "Database connection failed");
        }

        return this.handleInternal(
                request,
                HttpStatus.UNPROCESSABLE_ENTITY,
                "Unable to process entity");
    }

    /**
     * Both the status and the message come from the thrown ApiException, so whatever text it
     * carries is sent to the client as is.
     */
    private ResponseEntity<?> handleApiException(HttpServletRequest request, ApiException e) {
        return this.handleInternal(
                request,
                e.getHttpStatus(),
                e.getMessage());
    }

    /**
     * This and the following binding helpers pass Spring's own exception message to the client
     * with 400, so the client sees the framework's wording of what was missing or unconvertible.
     */
    private ResponseEntity<?> handleMissingPathVariableException(HttpServletRequest request, MissingPathVariableException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                e.getMessage());
    }

    private ResponseEntity<?> handleConversionNotSupportedException(HttpServletRequest request, ConversionNotSupportedException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                e.getMessage());
    }

    private ResponseEntity<?> handleMissingServletRequestParameterException(HttpServletRequest request, MissingServletRequestParameterException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                e.getMessage());
    }

    private ResponseEntity<?> handleServletRequestBindingException(HttpServletRequest request, ServletRequestBindingException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                e.getMessage());
    }

    /**
     * Only the parameter name goes into the message, not the rejected value; a bad id parameter
     * yields "Argument id type mismatch".
     */
    private ResponseEntity<?> handleMethodArgumentTypeMismatchException(HttpServletRequest request, MethodArgumentTypeMismatchException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                String.format("Argument %s type mismatch", e.getName()));
    }

    private ResponseEntity<?> handleTypeMismatchException(HttpServletRequest request, TypeMismatchException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                e.getMessage());
    }

    /**
     * A fixed text is used whatever the parser reported, so details of a malformed body are not
     * echoed back.
     */
    private ResponseEntity<?> handleHttpMessageNotReadableException(HttpServletRequest request) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                "Required request body is missing or malformed");
    }

    private ResponseEntity<?> handleMissingServletRequestPartException(HttpServletRequest request, MissingServletRequestPartException e) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                e.getMessage());
    }

    private ResponseEntity<?> handleMethodArgumentNotValidException(HttpServletRequest request, MethodArgumentNotValidException e) {
        // Takes the first field error whose default message is non-null; object-level errors are
        // ignored. If two fields fail, only the first message is returned, and with no usable
        // field message the fallback text is sent.
        String errBindingMessage = e.getBindingResult()
                .getFieldErrors()
                .stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse("Unable to validate request body");

        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                errBindingMessage);
    }

    private ResponseEntity<?> handleBindException(HttpServletRequest request, BindException exc) {
        return this.handleInternal(
                request,
                HttpStatus.BAD_REQUEST,
                exc.getMessage());
    }

    private ResponseEntity<?> handleNoHandlerFoundException(HttpServletRequest request) {
        // The inherited relevance check chooses between a warn and a debug log and is also passed
        // on to handleInternal as its fourth argument.
        boolean isRelevantRequest = this.isRelevantRequest(request);
        if (isRelevantRequest) {
            log.warn("Requested resource not found, url '{}', from '{}'",
                    request.getRequestURI(), request.getRemoteAddr());
        } else {
            log.debug("Filtering irrelevant request. Path '{}'", request.getRequestURI());
        }

        // v1 API is no longer supported, tell the client it moved
        if (request.getRequestURI().contains("v1")) {
            // The test is a substring match on the whole URI, so any unmatched path containing
            // "v1" anywhere, such as /api/v1/zones, gets 301 instead of 404.
            return this.handleInternal(
                    request,
                    HttpStatus.MOVED_PERMANENTLY,
                    "Api version 1 is no longer supported.");
        }

        return this.handleInternal(
                request,
                HttpStatus.NOT_FOUND,
                "URL is not supported by the API",
                isRelevantRequest);
    }

    /**
     * The rejected method and the requested path both appear in the message, e.g. "Method DELETE
     * is not allowed for /zones path".
     */
    private ResponseEntity<?> handleHttpRequestMethodNotSupportedException(HttpServletRequest request, HttpRequestMethodNotSupportedException e) {
        return this.handleInternal(
                request,
                HttpStatus.METHOD_NOT_ALLOWED, // 405
                String.format("Method %s is not allowed for %s path", e.getMethod(), request.getRequestURI()));
    }

    /**
     * The message is fixed regardless of which Content-Type was sent.
     */
    private ResponseEntity<?> handleHttpMediaTypeNotSupportedException(HttpServletRequest request) {
        return this.handleInternal(
                request,
                HttpStatus.UNSUPPORTED_MEDIA_TYPE,
                "The Content-Type header must specify application/json as a value");
    }

    /**
     * Answered with 415 and a fixed text, passing true as the fourth handleInternal argument, the
     * same flag the 404 branch passes from isRelevantRequest.
     */
    private ResponseEntity<?> handleHttpMediaTypeNotAcceptableException(HttpServletRequest request) {
        return this.handleInternal(
                request,
                HttpStatus.UNSUPPORTED_MEDIA_TYPE,
                "The Accept header can specify only application/json as a value",
                true);
    }

    /**
     * An async request timeout is reported as a 500 with a fixed message.
     */
    private ResponseEntity<?> handleAsyncRequestTimeoutException(HttpServletRequest request) {
        return this.handleInternal(
                request,
                HttpStatus.INTERNAL_SERVER_ERROR,
                "Failed to handle request asynchronously");
    }

    /**
     * A failure while serializing the response body is reported as a 500; no partial body detail
     * is included.
     */
    private ResponseEntity<?> handleHttpMessageNotWritableException(HttpServletRequest request) {
        return this.handleInternal(
                request,
                HttpStatus.INTERNAL_SERVER_ERROR,
                "Failed to write response");
    }
}
