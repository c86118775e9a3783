/*
 * Marker type for table cells, each appending its own HTML cell when rendered.
 */
package net.dravevan.business.diff.vaadin;

public interface Column extends VaadinRenderer {
}
