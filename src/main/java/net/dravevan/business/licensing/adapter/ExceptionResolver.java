/*
 * Maps an IOException from a licensing call to a ServerUnreachableException, picking the message
 * by exception type: SSL failures, socket errors whose deepest cause mentions "SOCKS server", and
 * everything else. Each message ends with the deepest cause's message, or with its class name when
 * that message is null.
 */
package net.dravevan.business.licensing.adapter;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import net.dravevan.business.licensing.exception.ServerUnreachableException;

public class ExceptionResolver {

    /**
     * The class holds only static methods, and the constructor throws, so even a reflective
     * instantiation fails.
     */
    private ExceptionResolver() {
        throw new AssertionError();
    }

    public static ServerUnreachableException resolve(final IOException e) {
        if (e instanceof SSLException) {
            // SSL error
            return handleSSLException((SSLException) e);
        }
        if (e instanceof SocketException) {
            // Proxy issues
            return handleSocketException((SocketException) e);
        }

        return handleIOException(e);
    }

    private static ServerUnreachableException handleSSLException(SSLException e) {
        // Only this path uses the constructor with the extra true flag.
        return new ServerUnreachableException("Unable to establish SSL connection. " + getMessage(findRootCause(e)), true, e);
    }

    private static ServerUnreachableException handleSocketException(SocketException e) {
        final String errorMessage = getMessage(findRootCause(e));

        if (errorMessage.contains("SOCKS server")) {
            // okHttp3 thrown this as clue of proxy issues
            return new ServerUnreachableException("Proxy communication error: " + errorMessage, e);
        } else {
            // presumably something more general, handle as server unreachable now
            return handleIOException(e);
        }
    }

    private static ServerUnreachableException handleIOException(IOException e) {
        return new ServerUnreachableException("Licensing server is unreachable. " + getMessage(findRootCause(e)), e);
    }

    /**
     * Follows getCause until it is null or returns the same throwable, so a cause that points to
     * itself ends the walk.
     */
    private static Throwable findRootCause(Throwable throwable) {
        Throwable rootCause = throwable;
        do {
            final Throwable cause = rootCause.getCause();
            if ((cause == null) || (cause == rootCause)) {
                return rootCause;
            } else {
                rootCause = cause;
            }
        } while (true);
    }

    private static String getMessage(Throwable ex) {
        // Falls back to the class name so the text never reads "null".
        return ex.getMessage() == null ? "Error class " + ex.getClass().getName() : ex.getMessage();
    }
}
