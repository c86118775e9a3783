/*
 * Logs at warn level any exception that escapes a Spring async method, naming the method that was
 * invoked; the call arguments in params are never logged.
 */
package net.dravevan;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;

public class CustomAsyncUncaughtExceptionHandler implements AsyncUncaughtExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(CustomAsyncUncaughtExceptionHandler.class);

    @Override
    public void handleUncaughtException(Throwable ex, Method method, Object... params) {
        // The trailing Throwable has no matching placeholder, so SLF4J logs it as the exception,
        // with its stack trace.
        log.warn("Unexpected error occurred invoking async method: '{}'", method, ex);
    }
}
