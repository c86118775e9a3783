/*
 * Where buffered context rows sit: before the first change, between changes, or after the last.
 */
package net.dravevan.business.diff;

public enum ContextPosition {
    START,
    BETWEEN,
    END
}
