package net.dravevan.data.schema.system;

import java.io.Serializable;

/**
 * Base interface for different Widgets
 */
public interface Metadata extends Serializable {
}
