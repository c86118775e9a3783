/*
 * Marker subtype of ErrorCode that groups error codes belonging to individual components.
 */
package net.dravevan._new;

public interface ComponentErrorCodes extends ErrorCode {
}
