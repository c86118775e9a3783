/*
 * Marker type that adds no members to the render contract it inherits.
 */
package net.dravevan.business.diff.email;

public interface Column extends EmailRenderer {

}
