/*
 * Builds the LibreNMS connection form: a server URL field, a skip-certificate checkbox and an API
 * token field, all bound to the base class's binder. The checkbox follows the URL and is enabled
 * only for HTTPS addresses.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import com.vaadin.data.HasValue;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.LibreNMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.field.ServerUrlBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.ServerUrlConfiguration;
import net.dravevan._new.ui.view._import.nms.nms_form.field.SkipCertificateBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.TokenBuilder;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class LibreNMSForm
        extends AbstractNMSForm<LibreNMSBean>
        implements CanEnableSkipCertCheckBox {

    private static final long serialVersionUID = -176614085887301222L;

    LibreNMSForm(@NonNull Class<LibreNMSBean> clazz, @NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(clazz, role, dravevanApi);
    }

    @Override
    LibreNMSBean getEmptyBean() {
        return new LibreNMSBean();
    }

    @Override
    public void build() {
        removeAllComponents();

        // Created first because the URL field's listener below needs a reference to it.
        MCheckBox skipCertCheckBox = new SkipCertificateBuilder<LibreNMSBean>().buildSkipCertCheckBox(getBinder());

        MTextField serverUrlField = (MTextField) new ServerUrlBuilder<LibreNMSBean>()
                .buildServerURLField(ServerUrlConfiguration.builder()
                        .serverUrlCaption("LibreNMS server URL")
                        .maxLength(256)
                        .build(), getBinder())
                .withValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event ->
                        updateSkipCertificateCheckbox(skipCertCheckBox, event.getValue()));

        // The token field comes from a shared builder and is bound to the same binder as the
        // others.
        MTextField tokenField = new TokenBuilder<LibreNMSBean>().buildTokenField("Api token", getBinder());

        // Full width with spacing, so the header and the field layout sit apart.
        this.withFullWidth();
        this.withMargin(false);
        this.withSpacing(true);

        this.add(new Bold("Connection details:"));
        this.add(new MFormLayout()
                .withMargin(false)
                .with(serverUrlField)
                .with(skipCertCheckBox)
                .with(tokenField));
    }
}
