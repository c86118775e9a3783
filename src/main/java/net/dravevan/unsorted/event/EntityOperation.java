/*
 * Enumerates three entity change kinds: modify, add and remove.
 */
package net.dravevan.unsorted.event;

public enum EntityOperation {
    MODIFY, ADD, REMOVE
}
