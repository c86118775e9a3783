/*
 * Builds the connection form for importing from an Observium server: a server URL field, a
 * skip-certificate checkbox, a username field and a password field, all bound through the
 * inherited binder to an ObserviumBean. Each edit of the URL passes the new text to the inherited
 * updateSkipCertificateCheckbox, so the checkbox state follows what the user types. getEmptyBean
 * supplies the blank bean the base class starts from.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import com.vaadin.data.HasValue;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.ObserviumBean;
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

final class ObserviumForm extends AbstractNMSForm<ObserviumBean> implements CanEnableSkipCertCheckBox {

    private static final long serialVersionUID = -6067451110713232641L;

    @java.lang.SuppressWarnings("all")
    ObserviumForm(@NonNull final Class<ObserviumBean> clazz, @NonNull final Role role, @NonNull final DravevanApi dravevanApi) {
        super(clazz, role, dravevanApi);
    }

    @Override
    ObserviumBean getEmptyBean() {
        return new ObserviumBean();
    }

    @Override
    public void build() {
        // Clearing first lets build run again without adding a second heading and form layout
        // below the first.
        removeAllComponents();
        // Built before the URL field because the URL field's value-change listener captures this
        // checkbox.
        MCheckBox skipCertCheckBox = new SkipCertificateBuilder<ObserviumBean>()
                .buildSkipCertCheckBox(getBinder());
        // The cast is needed because withValueChangeListener is called on what buildServerURLField
        // returns, and the result is stored as an MTextField.
        MTextField serverUrlField = (MTextField) new ServerUrlBuilder<ObserviumBean>()
                .buildServerURLField(ServerUrlConfiguration.builder().serverUrlCaption("Observium server URL").maxLength(256).build(), getBinder())
                .withValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> updateSkipCertificateCheckbox(skipCertCheckBox, (String) event.getValue()));
        MTextField usernameField = new UsernameBuilder<ObserviumBean>().buildUsernameField(getBinder());
        PasswordField passwordField = new PasswordBuilder<ObserviumBean>().buildPasswordField("Password", getBinder());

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
