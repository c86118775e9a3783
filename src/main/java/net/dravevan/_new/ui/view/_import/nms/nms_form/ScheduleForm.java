/*
 * Edits a ScheduleBean for scheduling an NMS import: a Scheduled sync checkbox and a schedule
 * combo box that is shown only while the checkbox is checked. setModel keeps the caller's bean as
 * the baseline and binds a clone, so edits land on the clone; isModified compares the two and
 * discard rebinds a fresh clone. The two custom setters keep trackDefaultSchedule in step, and
 * getModel uses it to fill in the combo box default.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Form;
import net.dravevan._new.ui.view._import.nms.ModificationListener;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.schedule.ScheduleComboBoxV2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class ScheduleForm extends AbstractWidget implements Form<ScheduleBean> {

    private static final Logger log = LoggerFactory.getLogger(ScheduleForm.class);

    private static final long serialVersionUID = -1674292522069992252L;

    private final BeanValidationBinder<ScheduleBean> binder = new BeanValidationBinder<>(ScheduleBean.class);

    private final DravevanApi dravevanApi;

    private ModificationListener modificationListener;

    private ScheduleComboBoxV2 scheduleComboBox;
    /**
     * Baseline from the latest setModel, compared against the working clone in isModified and
     * restored by discard.
     */
    private ScheduleBean bean;

    @java.lang.SuppressWarnings("all")
    ScheduleForm(@NonNull final Role role, @NonNull final DravevanApi dravevanApi) {
        super(role);
        this.dravevanApi = dravevanApi;

        // build must run first so the bindings exist when setModel calls setBean; the binder
        // listener is registered only after that first load.
        build();
        setModel(new ScheduleBean());
        binder.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            notifyModificationListener();
        });
    }

    @Override
    public void build() {
        removeAllComponents();

        // Created on every build but placed in the layout only by enableScheduleComboBox when the
        // checkbox is checked.
        scheduleComboBox = new ScheduleComboBoxV2(dravevanApi, true);
        scheduleComboBox.setWidth(55, Sizeable.Unit.PERCENTAGE);
        scheduleComboBox.setCaption("Schedule");

        MCheckBox inventorySchedule = new MCheckBox("Scheduled sync");
        inventorySchedule.withValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            enableScheduleComboBox((Boolean) event.getValue());
        });

        // Clearing the selection writes a null schedule and so sets trackDefaultSchedule to true;
        // picking any schedule sets it to false.
        binder.forField(scheduleComboBox)
              .bind(ScheduleBean::getSchedule,
                      (Setter & Serializable) (bean, schedule) -> {
                          final ScheduleBean scheduleBean = (ScheduleBean) bean;
                          final ScheduleEntity value = (ScheduleEntity) schedule;

                          scheduleBean.setSchedule(value);
                          // no specific schedule set -> track the default one
                          scheduleBean.setTrackDefaultSchedule(scheduleBean.getSchedule() == null);
                      });

        // The flag takes three values: true when checked with no schedule chosen, false when
        // checked with one chosen, and null when unchecked.
        binder.forField(inventorySchedule)
              .bind(ScheduleBean::isShouldScheduleSync,
                      (Setter & Serializable) (bean, scheduleInventory) -> {
                          final ScheduleBean scheduleBean = (ScheduleBean) bean;
                          final Boolean value = (Boolean) scheduleInventory;

                          scheduleBean.setShouldScheduleSync(value);
                          if (Boolean.TRUE.equals(value)) {
                              // checked and no specific is set -> default selected
                              scheduleBean.setTrackDefaultSchedule(scheduleBean.getSchedule() == null);
                          } else {
                              // unchecked
                              scheduleBean.setTrackDefaultSchedule(null);
                          }
                      });

        scheduleComboBox.selectDefault();

        withMargin(false);

        add(new Bold("Scheduled sync:"));
        add(inventorySchedule);
    }

    @Override
    public ScheduleBean getModel() {
        final ScheduleBean bean = binder.getBean();
        // With sync on and trackDefaultSchedule true, the working clone's schedule is overwritten
        // with the combo box default before it is returned.
        if (bean.isShouldScheduleSync() && Boolean.TRUE.equals(bean.getTrackDefaultSchedule())) {
            bean.setSchedule(scheduleComboBox.getDefault());
        }

        return bean;
    }

    @Override
    public void setModel(@NonNull final ScheduleBean bean) {
        // A bean that tracks the default enters with its schedule cleared, so the default is not
        // shown as an explicit choice; this changes the passed bean itself.
        if (Boolean.TRUE.equals(bean.getTrackDefaultSchedule())) {
            bean.setSchedule(null);
        }

        this.bean = bean;
        binder.setBean(bean.cloneBean());
    }

    @Override
    public boolean isModified() {
        // With sync off in both baseline and working copy, other differences are ignored, so a
        // schedule changed while unchecked reports no modification.
        if (!bean.isShouldScheduleSync() && !binder.getBean().isShouldScheduleSync()) {
            //either new bean or unedited,
            //no modifications because boolean is false
            return false;
        }

        return bean.isModified(binder.getBean());
    }

    @Override
    public boolean isValid() {
        return binder.isValid();
    }

    @Override
    public void discard() {
        // The baseline itself is replaced by this clone, and setModel binds a further clone of it.
        setModel(bean.cloneBean());
    }

    private void enableScheduleComboBox(final boolean enable) {
        // Relies on the order from build, heading at index 0 and checkbox at 1, so the combo box
        // layout is added at index 2 and index 2 is removed.
        if (enable) {
            add(new MFormLayout().withMargin(false)
                                 .with(scheduleComboBox));
        } else {
            //remove schedule combobox
            removeComponent(getComponent(2));
        }
    }

    @Override
    public void setReadOnly(final boolean readonly) {
        binder.setReadOnly(readonly);
    }

    private void notifyModificationListener() {
        // The listener is optional, and changes made before setModificationListener is called go
        // unreported.
        if (modificationListener != null) {
            modificationListener.onModified();
        }
    }

    @Override
    public void setModificationListener(final ModificationListener modificationListener) {
        this.modificationListener = modificationListener;
    }
}
