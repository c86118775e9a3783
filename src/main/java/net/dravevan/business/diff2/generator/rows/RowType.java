package net.dravevan.business.diff2.generator.rows;

/**
 * Marker so row builders can be typed by layout-specific enums.
 */
public interface RowType {

    // Marker interface for row types
}
