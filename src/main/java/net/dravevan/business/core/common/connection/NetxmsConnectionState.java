/*
 * Possible states reported for a NetXMS connection.
 */
package net.dravevan.business.core.common.connection;

public enum NetxmsConnectionState {
    UNINITIALIZED, INVALID, CONNECTED, DISCONNECTED;
}
