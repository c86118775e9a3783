/*
 * Empty marker type for message enums such as DataMessages.
 */
package net.dravevan._new;

public interface Messages {
}
