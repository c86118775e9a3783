package org.netxms.client;

/**
 * Stand-in for the NetXMS client library (not served by Maven Central): told of the
 * notifications of a session, such as its connection breaking.
 */
public interface SessionListener {

    void notificationHandler(SessionNotification n);
}
