/*
 * Builds the NetXMS connection form with server address, port, username and password fields bound
 * to the base class's binder. The address is required and must pass the address validator. The
 * port may be left empty, and getModel then fills in the default port.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.NetXMSBean;
import net.dravevan._new.ui.view._import.nms.nms_form.field.PasswordBuilder;
import net.dravevan._new.ui.view._import.nms.nms_form.field.UsernameBuilder;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.converter.PortNumberStringToIntConverter;
import net.dravevan.ui.validator.AddressValidator;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public final class NetXMSForm
        extends AbstractNMSForm<NetXMSBean> {

    private static final long serialVersionUID = -1212849656226406247L;

    /**
     * Shown as the port placeholder, and used by getModel when no port was entered.
     */
    private static final int DEFAULT_PORT = 4701;

    public NetXMSForm(@NonNull Class<NetXMSBean> clazz, @NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(clazz, role, dravevanApi);
    }

    @Override
    NetXMSBean getEmptyBean() {
        return new NetXMSBean();
    }

    @Override
    public void build() {
        removeAllComponents();

        MTextField serverAddressField = new MTextField("NetXMS server address").withFullWidth();
        serverAddressField.setMaxLength(256);

        MTextField serverPortField = new MTextField("NetXMS server port")
                .withFullWidth()
                .withPlaceholder(String.valueOf(DEFAULT_PORT));
        // Five characters are enough for any port number up to 65535.
        serverPortField.setMaxLength(5);

        // asRequired rejects an empty address before the address validator runs, and each check
        // has its own message.
        this.getBinder().forField(serverAddressField)
                .asRequired("NetXMS server address is required")
                .withValidator(new AddressValidator(
                        "NetXMS server address must be a valid hostname, IPv4 or IPv6 address"))
                .bind(NetXMSBean::getServerAddress, NetXMSBean::setServerAddress);

        // The null representation turns empty text into null before the port converter runs, so a
        // blank field leaves the bean's port null and a null port shows as an empty field.
        this.getBinder().forField(serverPortField)
                .withNullRepresentation("")
                .withConverter(PortNumberStringToIntConverter.getINSTANCE())
                .bind(NetXMSBean::getServerPort, NetXMSBean::setServerPort);

        // Username and password fields come from shared builders that bind them to this binder.
        MTextField usernameField = new UsernameBuilder<NetXMSBean>().buildUsernameField(this.getBinder());

        PasswordField passwordField = new PasswordBuilder<NetXMSBean>()
                .buildPasswordField("Password", this.getBinder());

        this.withFullWidth();
        this.withMargin(false);
        this.withSpacing(true);

        this.add(new Bold("Connection details:"));
        this.add(new MFormLayout()
                .withMargin(false)
                .with(serverAddressField)
                .with(serverPortField)
                .with(usernameField)
                .with(passwordField));
    }

    @Override
    public NetXMSBean getModel() {
        // The returned object is the binder's working bean, so the default is written into that
        // bean itself; for example, a blank port field yields a model with port 4701.
        NetXMSBean model = super.getModel();

        if (model.getServerPort() == null) {
            model.setServerPort(DEFAULT_PORT);
        }

        return model;
    }
}
