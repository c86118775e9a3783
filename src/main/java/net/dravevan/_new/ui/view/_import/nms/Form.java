/*
 * Contract for a Vaadin component bound to a bean model that accepts one modification listener and
 * can be made read-only.
 */
package net.dravevan._new.ui.view._import.nms;

import com.vaadin.ui.Component;

import lombok.NonNull;

import net.dravevan.ui.widget.HasModel;

public interface Form<T extends Bean<T>> extends HasModel<T>, Component{

    void setModificationListener(@NonNull ModificationListener modificationListener);

    void setReadOnly(boolean readOnly);
}
