/*
 * Builds the Zabbix connection form: a server URL field, a skip-certificate checkbox, a username
 * field and a password field, all bound through the inherited binder to a ZabbixBean. Each edit of
 * the URL passes the new text to the inherited updateSkipCertificateCheckbox, so the checkbox
 * state follows what the user types. getEmptyBean supplies the blank bean the base class starts
 * from.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import com.vaadin.data.HasValue;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.ZabbixBean;
import net.dravevan._new.ui.view._import.nms.nms_form.field.PasswordBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.ServerUrlBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.ServerUrlConfiguration;
import net.dravevan._new.ui.view._import.nms.nms_form.field.SkipCertificateBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.UsernameBuilder;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class ZabbixForm extends AbstractNMSForm<ZabbixBean> implements CanEnableSkipCertCheckBox {

    private static final long serialVersionUID = 4704859423333888844L;

    @java.lang.SuppressWarnings("all")
    ZabbixForm(@NonNull final Class<ZabbixBean> clazz, @NonNull final Role role, @NonNull final DravevanApi dravevanApi) {
        super(clazz, role, dravevanApi);
    }

    @Override
    ZabbixBean getEmptyBean() {
        return new ZabbixBean();
    }

    @Override
    public void build() {
        // Clearing first lets build run again without adding a second heading and form layout
        // below the first.
        removeAllComponents();
        // Built before the URL field because the URL field's value-change listener captures this
        // checkbox.
        MCheckBox skipCertCheckBox = new SkipCertificateBuilder<ZabbixBean>()
                .buildSkipCertCheckBox(getBinder());
        // The cast is needed because withValueChangeListener is called on what buildServerURLField
        // returns, and the result is stored as an MTextField.
        MTextField serverUrlField = (MTextField) new ServerUrlBuilder<ZabbixBean>()
                .buildServerURLField(ServerUrlConfiguration.builder().serverUrlCaption("Zabbix server URL").maxLength(256).build(), getBinder())
                .withValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> updateSkipCertificateCheckbox(skipCertCheckBox, (String) event.getValue()));
        MTextField usernameField = new UsernameBuilder<ZabbixBean>()
                .buildUsernameField(getBinder());
        PasswordField passwordField = new PasswordBuilder<ZabbixBean>()
                .buildPasswordField("Password", getBinder());

        withFullWidth();
        withMargin(false);
        withSpacing(true);

        add(new Bold("Connection details:"));
        // Field order on screen is URL, checkbox, username, password, with the checkbox directly
        // under the URL it depends on.
        add(new MFormLayout().withMargin(false)
                .with(serverUrlField)
                .with(skipCertCheckBox)
                .with(usernameField)
                .with(passwordField));
    }
}
