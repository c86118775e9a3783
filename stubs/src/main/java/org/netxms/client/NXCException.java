package org.netxms.client;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a request that the
 * NetXMS server refused, such as a failed login.
 */
public class NXCException extends Exception {

    private static final long serialVersionUID = 3466093484371563011L;

    private final int errorCode;

    public NXCException(String message) {
        this(message, 0);
    }

    public NXCException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
