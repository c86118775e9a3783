package net.dravevan.common.ui.widget.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import lombok.NonNull;

/**
 * Keeps the state rules of a form's components (enabled, visible, read-only): each rule pairs a
 * condition with the setter it drives. apply() evaluates every rule again, in the order they were
 * added, and hands each result to its setter.
 */
public class ComponentStateProcessor implements Serializable {

    private static final long serialVersionUID = -3541120698761352045L;

    private final Map<Object, List<ConditionExecutor<?>>> executors = new LinkedHashMap<>();

    /**
     * Adds rules for a target (a component, a binder, …); rules added again for the same target
     * are kept beside the earlier ones.
     */
    public void add(@NonNull Object target, @NonNull ConditionExecutor<?>... conditionExecutors) {
        executors.computeIfAbsent(target, key -> new ArrayList<>()).addAll(Arrays.asList(conditionExecutors));
    }

    public void apply() {
        executors.values().forEach(list -> list.forEach(ConditionExecutor::execute));
    }

    /**
     * A condition and the setter that receives its result.
     *
     * @param <T> the kind of target the rule is written for
     */
    public static class ConditionExecutor<T> implements Serializable {

        private static final long serialVersionUID = 6236184217353542712L;

        private final BooleanSupplier condition;
        private final StateSetter setter;

        public ConditionExecutor(@NonNull BooleanSupplier condition, @NonNull StateSetter setter) {
            this.condition = condition;
            this.setter = setter;
        }

        void execute() {
            setter.set(condition.getAsBoolean());
        }
    }

    /**
     * Receives a condition's result, e.g. {@code button::setEnabled} or {@code binder::setReadOnly}.
     */
    @FunctionalInterface
    public interface StateSetter extends Serializable {

        void set(boolean value);
    }
}
