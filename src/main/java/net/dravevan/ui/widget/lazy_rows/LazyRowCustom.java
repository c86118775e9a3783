/*
 * Declares a Vaadin row component with build, entity update, destroy and removal-callback hooks.
 */
package net.dravevan.ui.widget.lazy_rows;

import com.vaadin.ui.Component;

import lombok.NonNull;

public interface LazyRowCustom<T> extends Component {

    void build();

    void update(@NonNull T entity);

    void destroy();

    void setRowRemovedCallback(@NonNull RowRemovedCallbackCustom<T> callback);
}
