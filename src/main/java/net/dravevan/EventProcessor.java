package net.dravevan;

/**
 * Marker interface to identify classes implementing some event specific
 * processing.
 */
public interface EventProcessor {
}
