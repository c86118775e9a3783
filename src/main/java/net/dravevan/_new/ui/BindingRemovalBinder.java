package net.dravevan._new.ui;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Bean validation binder whose binding removal also clears that binding's pending change.
 */
public class BindingRemovalBinder<T> extends BeanValidationBinder<T> {

    private static final long serialVersionUID = -6565071251274949464L;

    public BindingRemovalBinder(Class<T> beanType) {
        super(beanType);
    }

    /**
     * Also drops the removed binding from the binder's private {@code changedBindings} set, so a component
     * removed from the binder no longer takes part in its work cycle.
     */
    @Override
    protected void removeBindingInternal(Binding<T, ?> binding) {
        super.removeBindingInternal(binding);

        try {
            // Depends on the private field name in Binder. If it is missing, the exception is only
            // printed and the binding stays in changedBindings.
            Field field = Binder.class.getDeclaredField("changedBindings");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            Set<Binding<T, ?>> changedBindings = (Set<Binding<T, ?>>) field.get(this);
            changedBindings.remove(binding);

        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
            e.printStackTrace();
        }
    }
}
