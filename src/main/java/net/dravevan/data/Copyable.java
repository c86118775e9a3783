/*
 * Contract for objects that can produce a copy of themselves.
 */
package net.dravevan.data;

public interface Copyable {

    Object copy();
}
