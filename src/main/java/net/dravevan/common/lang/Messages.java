package net.dravevan.common.lang;

/**
 * An empty marker interface for message enumerations.
 *
 */
public interface Messages {
}
