package net.dravevan.common.ui.widget.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Met when all of its conditions are met.
 */
public class MultiCondition implements Condition {

    private static final long serialVersionUID = -4975468224346391087L;

    private final List<Condition> conditions = new ArrayList<>();

    public MultiCondition add(Condition condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * Takes a condition written as a lambda without parameters.
     */
    public MultiCondition add(ComponentCondition condition) {
        return add((Condition) condition);
    }

    @Override
    public boolean isMet(Set<?> selectedEntities) {
        return conditions.stream().allMatch(condition -> condition.isMet(selectedEntities));
    }
}
