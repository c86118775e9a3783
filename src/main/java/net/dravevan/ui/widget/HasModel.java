/*
 * Binds a widget to a model; defaults report valid and unmodified, and discard does nothing.
 */
package net.dravevan.ui.widget;

import lombok.NonNull;

public interface HasModel<T> {

    void setModel(@NonNull final T model);

    T getModel();

    default boolean isValid() {
        return true;
    }

    default boolean isModified() {
        return false;
    }

    default void discard() {
    }
}
