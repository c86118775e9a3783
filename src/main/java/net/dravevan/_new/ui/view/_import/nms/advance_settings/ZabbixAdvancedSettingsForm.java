/*
 * Shows two drop-downs for the Zabbix address and description priorities and edits them through a
 * bean binder. setModel keeps the caller's bean as the original and binds a clone, so user edits
 * only touch the clone. isModified compares the clone against the original, and discard rebinds a
 * fresh clone. A change to a bound field is reported to the single registered modification
 * listener, if one is set.
 */
package net.dravevan._new.ui.view._import.nms.advance_settings;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Form;
import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan._new.ui.view._import.nms.advance_settings.bean.ZabbixAdvancedSettingsBean;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixAddressPriority;
import net.dravevan.data.schema.job.sync.zabbix.ZabbixDescriptionPriority;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.layouts.MHorizontalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class ZabbixAdvancedSettingsForm
        extends AbstractWidget
        implements Form<ZabbixAdvancedSettingsBean> {

    private static final long serialVersionUID = 6738419280344378914L;

    /**
     * Holds the working copy that the combo boxes edit, and its bean is what getModel returns.
     */
    private final BeanValidationBinder<ZabbixAdvancedSettingsBean> binder =
            new BeanValidationBinder<>(ZabbixAdvancedSettingsBean.class);

    private ModificationListener modificationListener;
    /**
     * The original bean, kept unedited as the baseline for isModified and the source for discard.
     */
    private ZabbixAdvancedSettingsBean bean;

    ZabbixAdvancedSettingsForm(@NonNull Role role) {
        super(role);
        build();
        // build has already bound a placeholder bean; this replaces it with a clone of a default
        // bean and records the default as the original.
        setModel(new ZabbixAdvancedSettingsBean());

        // Registered after build and setModel, so filling the fields during construction happens
        // before any listener exists.
        binder.addValueChangeListener((HasValue.ValueChangeListener<Object> & Serializable)
                event -> notifyModificationListener());
    }

    @Override
    public void build(){
        removeAllComponents();

        ComboBox<ZabbixAddressPriority> addressPriorityBox = new FComboBox<>("Address field priority");
        addressPriorityBox.setWidth(130, Sizeable.Unit.PIXELS);
        // With no typing and no empty choice, the box always holds one of the enum constants, so
        // the user can never clear the bound property.
        addressPriorityBox.setTextInputAllowed(false);
        addressPriorityBox.setEmptySelectionAllowed(false);
        addressPriorityBox.setItems(ZabbixAddressPriority.values());
        // Captions come from each constant's representation, not from its enum name.
        addressPriorityBox.setItemCaptionGenerator((ItemCaptionGenerator<ZabbixAddressPriority> & Serializable)
                item -> item.getRepresentation());

        ComboBox<ZabbixDescriptionPriority> descriptionPriorityBox = new FComboBox<>("Description field priority");
        descriptionPriorityBox.setWidth(290, Sizeable.Unit.PIXELS);
        descriptionPriorityBox.setTextInputAllowed(false);
        descriptionPriorityBox.setEmptySelectionAllowed(false);
        descriptionPriorityBox.setItems(ZabbixDescriptionPriority.values());
        descriptionPriorityBox.setItemCaptionGenerator((ItemCaptionGenerator<ZabbixDescriptionPriority> & Serializable)
                item -> item.getRepresentation());

        binder.forField(addressPriorityBox).bind(
                ZabbixAdvancedSettingsBean::getAddressPriority, ZabbixAdvancedSettingsBean::setAddressPriority);
        binder.forField(descriptionPriorityBox).bind(
                ZabbixAdvancedSettingsBean::getDescriptionPriority, ZabbixAdvancedSettingsBean::setDescriptionPriority);

        // Gives the bindings a target; the constructor's setModel call replaces this bean.
        binder.setBean(new ZabbixAdvancedSettingsBean());

        withMargin(false);

        add(new Bold("Advanced settings:"));
        add(new MHorizontalLayout()
                .add(addressPriorityBox)
                .add(descriptionPriorityBox));
    }

    @Override
    public ZabbixAdvancedSettingsBean getModel() {
        return binder.getBean();
    }

    @Override
    public void setModel(@NonNull ZabbixAdvancedSettingsBean bean) {
        this.bean = bean;
        // Binding a clone keeps the passed bean as an unchanged baseline; binding it directly
        // would make isModified compare the bean with itself.
        binder.setBean(bean.cloneBean());
    }

    @Override
    public boolean isModified() {
        return bean.isModified(binder.getBean());
    }

    @Override
    public boolean isValid() {
        return binder.isValid();
    }

    @Override
    public void discard() {
        // Throws away edits by binding a new clone of the original.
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
