/*
 * Set-level change kinds, adding a combined ADD_AND_REMOVE constant beside add, remove and modify.
 */
package net.dravevan.unsorted.event;

public enum EntitySetOperation {
    ADD, REMOVE, ADD_AND_REMOVE, MODIFY
}
