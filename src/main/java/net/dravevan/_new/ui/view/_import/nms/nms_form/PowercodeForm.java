/*
 * Builds the Powercode connection form: a server address field bound directly to the PowercodeBean
 * server address, a skip-certificate checkbox and an API key field. The address is checked as a
 * hostname or IPv4 or IPv6 address rather than a URL. The class does not implement
 * CanEnableSkipCertCheckBox, so nothing updates the checkbox from the address.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.PowercodeBean;
import net.dravevan._new.ui.view._import.nms.nms_form.field.SkipCertificateBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.TokenBuilder;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.validator.AddressValidator;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class PowercodeForm extends AbstractNMSForm<PowercodeBean> {

    private static final long serialVersionUID = -6400663413603217735L;

    @java.lang.SuppressWarnings("all")
    PowercodeForm(@NonNull final Class<PowercodeBean> clazz, @NonNull final Role role, @NonNull final DravevanApi dravevanApi) {
        super(clazz, role, dravevanApi);
    }

    @Override
    PowercodeBean getEmptyBean() {
        return new PowercodeBean();
    }

    @Override
    public void build() {
        // Clearing first keeps a repeated build call from stacking a second heading and form
        // layout.
        removeAllComponents();
        MTextField addressField = new MTextField("Powercode server address")
                .withFullWidth();
        // Caps input at 256 characters, the same limit the URL-based forms pass through
        // ServerUrlConfiguration.
        addressField.setMaxLength(256);
        // The required check comes before the address validator, so an empty field shows the
        // required message and not the format message.
        getBinder()
                .forField(addressField)
                .asRequired("Powercode server address is required")
                .withValidator(new AddressValidator("Powercode server address must be a valid hostname, IPv4 or IPv6 address"))
                .bind(PowercodeBean::getServerAddress, PowercodeBean::setServerAddress);

        MCheckBox skipCertCheckBox = new SkipCertificateBuilder<PowercodeBean>()
                .buildSkipCertCheckBox(getBinder());
        // No listener changes this checkbox later, so it is enabled once here whatever state the
        // builder leaves it in.
        skipCertCheckBox.setEnabled(true);
        MTextField tokenField = new TokenBuilder<PowercodeBean>()
                .buildTokenField("API key", getBinder());

        withFullWidth();
        withMargin(false);
        withSpacing(true);

        add(new Bold("Connection details:"));
        add(new MFormLayout().withMargin(false)
                .with(addressField)
                .with(skipCertCheckBox)
                .with(tokenField));
    }
}
