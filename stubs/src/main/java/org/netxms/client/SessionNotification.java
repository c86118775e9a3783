package org.netxms.client;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): a notification of a
 * session, with its code.
 */
public class SessionNotification {

    public static final int CONNECTION_BROKEN = 1;

    private final int code;

    public SessionNotification(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
