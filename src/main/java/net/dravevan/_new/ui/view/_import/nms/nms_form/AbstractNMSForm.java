/*
 * Shared base for NMS connection forms that edit a bean through a validating binder. Subclasses
 * supply an empty bean and, in build, the fields, which they bind to getBinder(). The base keeps
 * the original bean and binds a clone for editing. It compares the two for isModified and reports
 * field changes to one optional listener.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Bean;
import net.dravevan._new.ui.view._import.nms.Form;
import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

abstract class AbstractNMSForm<T extends Bean<T>>
        extends AbstractWidget
        implements Form<T> {

    private static final long serialVersionUID = 6092187247443628283L;

    @Getter(AccessLevel.PROTECTED)
    private final BeanValidationBinder<T> binder;

    @Getter(AccessLevel.PROTECTED)
    private final DravevanApi dravevanApi;

    private ModificationListener modificationListener;
    private T bean;

    AbstractNMSForm(@NonNull Class<T> clazz, @NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(role);
        this.dravevanApi = dravevanApi;

        // The binder must exist before build runs, because subclass build methods bind their
        // fields to it.
        this.binder = new BeanValidationBinder<>(clazz);

        // build and getEmptyBean run inside this constructor, before subclass field initializers,
        // so they may only use static or inherited state.
        build();
        setModel(getEmptyBean());

        binder.addValueChangeListener((HasValue.ValueChangeListener<Object> & Serializable)
                event -> notifyModificationListener());
    }

    abstract T getEmptyBean();

    @Override
    public T getModel() {
        return binder.getBean();
    }

    @Override
    public void setModel(@NonNull T bean) {
        this.bean = bean;
        // Edits go to the clone, while the stored original stays the baseline for isModified and
        // discard.
        binder.setBean(bean.cloneBean());
    }

    @Override
    public boolean isModified() {
        return bean.isModified(binder.getBean());
    }

    @Override
    public boolean isValid() {
        // validate() runs the bound validators and returns a status whose isOk is true only when
        // none of them failed.
        return binder.validate().isOk();
    }

    @Override
    public void discard() {
        binder.setBean(bean.cloneBean());
    }

    @Override
    public void setReadOnly(boolean readonly) {
        binder.setReadOnly(readonly);
    }

    private void notifyModificationListener() {
        if (modificationListener != null) {
            modificationListener.onModified();
        }
    }

    @Override
    public void setModificationListener(ModificationListener modificationListener) {
        this.modificationListener = modificationListener;
    }
}
