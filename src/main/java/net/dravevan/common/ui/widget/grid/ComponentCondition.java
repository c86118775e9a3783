package net.dravevan.common.ui.widget.grid;

import java.util.Set;

/**
 * A condition that does not look at the selection, such as the state of the component's data.
 */
@FunctionalInterface
public interface ComponentCondition extends Condition {

    boolean isMet();

    @Override
    default boolean isMet(Set<?> selectedEntities) {
        return isMet();
    }
}
