package net.dravevan.common.ui.widget.grid;

import java.util.Set;
import java.util.function.IntPredicate;

import lombok.RequiredArgsConstructor;

/**
 * Conditions on the number of selected rows.
 */
@RequiredArgsConstructor
public enum DefinedConditions implements Condition {
    SELECTION_ONE(count -> count == 1),
    SELECTION_TWO(count -> count == 2),
    SELECTION_POSITIVE(count -> count > 0);

    private final IntPredicate acceptsCount;

    @Override
    public boolean isMet(Set<?> selectedEntities) {
        return acceptsCount.test(selectedEntities.size());
    }
}
