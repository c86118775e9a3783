/*
 * Maps an importer type to a new connection form for that NMS. Each form gets the bean class it
 * edits along with the role and the API. Seven types are supported, and each call builds a fresh
 * form.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Form;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.LibreNMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.NetXMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ObserviumBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PRTGBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PanoptaBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.PowercodeBean;
import net.dravevan._new.ui.view._import.nms.nms_form.bean.ZabbixBean;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public final class NMSFormFactory {

    public static Form<?> getForm(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull ImporterType importerType) {
        // Each form's class argument must match its bean type, because the base form builds its
        // binder from that class.
        switch (importerType) {
            case NETXMS:
                return new NetXMSForm(NetXMSBean.class, role, dravevanApi);
            case ZABBIX:
                return new ZabbixForm(ZabbixBean.class, role, dravevanApi);
            case POWERCODE:
                return new PowercodeForm(PowercodeBean.class, role, dravevanApi);
            case PRTG:
                return new PRTGForm(PRTGBean.class, role, dravevanApi);
            case PANOPTA:
                return new PanoptaForm(PanoptaBean.class, role, dravevanApi);
            case OBSERVIUM:
                return new ObserviumForm(ObserviumBean.class, role, dravevanApi);
            case LIBRENMS:
                return new LibreNMSForm(LibreNMSBean.class, role, dravevanApi);
            default:
                // Any other importer type fails at once with the type in the message, unlike the
                // advanced-settings factory, which returns null.
                throw new IllegalStateException("Unsupported NMS type " + importerType);
        }
    }
}
