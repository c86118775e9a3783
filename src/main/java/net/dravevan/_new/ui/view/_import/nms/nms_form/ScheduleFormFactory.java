package net.dravevan._new.ui.view._import.nms.nms_form;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Form;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean;
import net.dravevan.service.pub.vaadin.DravevanApi;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Factory for creating Form object, which is used for SCHEDULING this import.
 *
 * This form is applied to all NMS's in a same way, no need to specify NMS
 * type.
 *
 * @see
 * net.dravevan._new.ui.view._import.nms.nms_form.bean.ScheduleBean ScheduleBean
 *
 */
public final class ScheduleFormFactory {

    /**
     * Gets the form object, which edits the specified bean and allows for input
     * to be validated.
     *
     * @param role       role of currently logged-in user
     * @param dravevanApi  API for getting schedule entities
     *
     * @return created Form object
     *
     * @see Form
     * @see ScheduleBean
     */
    public static Form<ScheduleBean> getForm(
            @NonNull final Role role, @NonNull final DravevanApi dravevanApi) {
        // Each call returns a new form that already has its components built and an empty
        // ScheduleBean bound.
        return new ScheduleForm(role, dravevanApi);
    }

}
