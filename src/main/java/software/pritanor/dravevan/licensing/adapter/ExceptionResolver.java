/*
 * Turns an I/O failure from a licensing request into a ServerUnreachableException with a readable
 * message. The message comes from the deepest cause in the exception chain. It falls back to the
 * class name when that cause has no message. SSL errors get their own prefix and pass true to the
 * exception. Socket errors whose root message mentions a SOCKS server are reported as proxy
 * errors. All other cases use the generic "unreachable" message.
 */
package software.pritanor.dravevan.licensing.adapter;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;

public class ExceptionResolver {

    /**
     * Static-only utility; the constructor throws so that even reflective instantiation fails.
     */
    private ExceptionResolver() {
        throw new AssertionError();
    }

    /**
     * SSLException and SocketException are both IOException subtypes, so they are checked first,
     * and everything else falls through to the generic branch.
     */
    public static ServerUnreachableException resolve(IOException e) {
        if (e instanceof SSLException) {
            return handleSSLException((SSLException) e);
        } else if (e instanceof SocketException) {
            return handleSocketException((SocketException) e);
        } else {
            return handleIOException(e);
        }
    }

    private static ServerUnreachableException handleSSLException(SSLException e) {
        return new ServerUnreachableException("Unable to establish SSL connection. " + getMessage(findRootCause(e)), true, e);
    }

    private static ServerUnreachableException handleSocketException(SocketException e) {
        final String message = getMessage(findRootCause(e));
        // Only the root cause's message is checked. A socket error whose root message lacks "SOCKS
        // server" (for example "Connection reset") gets the generic message.
        if (message.contains("SOCKS server")) {
            return new ServerUnreachableException("Proxy communication error: " + message, e);
        } else {
            return handleIOException(e);
        }
    }

    private static ServerUnreachableException handleIOException(IOException e) {
        return new ServerUnreachableException("Licensing server is unreachable. " + getMessage(findRootCause(e)), e);
    }

    private static Throwable findRootCause(Throwable throwable) {
        Throwable rootCause = throwable;
        // Walks down getCause() until it finds null or an exception that names itself as its
        // cause, then returns the last one reached.
        while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

    /**
     * Guards against null messages, for example a bare SocketTimeoutException, so callers never
     * add "null" to a message.
     */
    private static String getMessage(Throwable ex) {
        return ex.getMessage() == null ?
                "Error class " + ex.getClass().getName() :
                ex.getMessage();
    }

}
