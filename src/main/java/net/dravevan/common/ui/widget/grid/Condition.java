package net.dravevan.common.ui.widget.grid;

import java.io.Serializable;
import java.util.Set;

/**
 * Decides whether a header component of a grid is enabled, from the rows selected in the grid.
 */
@FunctionalInterface
public interface Condition extends Serializable {

    boolean isMet(Set<?> selectedEntities);
}
