/*
 * Declares a contract for windows that bind an entity, open and close, and report closing and
 * binding through listeners.
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.Registration;
import com.vaadin.ui.Window;

import lombok.NonNull;

import net.dravevan.data.schema.AbstractEntity;

public interface BindPropertyWindow<T extends AbstractEntity> {

    /**
     * Registers the callback that receives the bound entity.
     */
    void setBindListener(@NonNull BindListener<T> updateListener);

    Registration addCloseListener(@NonNull Window.CloseListener closeListener);

    void open();

    void close();

    @FunctionalInterface
    interface BindListener<T extends AbstractEntity> {
        void onBind(T entity);
    }

}
