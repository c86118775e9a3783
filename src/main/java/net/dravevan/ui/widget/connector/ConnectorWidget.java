/*
 * Edits one connector config through a ports text field and an enable checkbox bound to a copy of
 * that config. build creates the binder and fields, so it must run before setConnectorConfig.
 * setConnectorConfig keeps a second copy as a baseline, and getConnector compares the edited copy
 * against it, returning a copy only when the enabled flag or the port set differs. The role set on
 * the widget makes the form read-only or rejects the role.
 */
package net.dravevan.ui.widget.connector;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;

import java.util.HashSet;
import java.util.Objects;

import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.ui.converter.PortsConverter;
import net.dravevan.ui.validator.PortsValidator;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class ConnectorWidget extends AbstractWidget {


    private static final long serialVersionUID = -555561118348088401L;
    /**
     * This baseline copy stays untouched by edits and serves as the reference for change
     * detection.
     */
    private ConnectorConfigEntity originConnector;

    private BeanValidationBinder<ConnectorConfigEntity> binder;
    private MTextField portsField;

    private MVerticalLayout bodyLayout;

    private final String title;

    public ConnectorWidget(Role role, String title) {
        super(role);
        withMargin(false);
        withUndefinedWidth();
        this.title = title;
    }

    @Override public void build() {
        H2 titleLabel = new H2().withValue(title);

        portsField = new MTextField().withCaption("Ports");

        binder = new BeanValidationBinder<>(ConnectorConfigEntity.class);

        // PortsConverter turns the text into port entities and PortsValidator checks their range;
        // the setter wraps the ports in a new HashSet before storing them.
        binder.forField(portsField)
                .withConverter(new PortsConverter())
                .withValidator(new PortsValidator("Port number must be in range 1 ~ 65 535"))
                .bind(ConnectorConfigEntity::getPorts, (connector, ports) -> connector.setPorts(new HashSet<>(ports)));

        // Ticking or clearing the checkbox enables or disables the ports field.
        MCheckBox enableConnectorCheckBox =
                new MCheckBox()
                        .withCaption("Enable")
                        .withValueChangeListener(
                                (HasValue.ValueChangeListener<Boolean>) event -> portsField.setEnabled(event.getValue())
                        );

        bodyLayout = new MVerticalLayout()
                .withMargin(false)
                .add(portsField)
                .add(enableConnectorCheckBox)
                .withStyleName("body");

        add(new MCssLayout()
                .add(titleLabel)
                .withStyleName("header"))
                .add(bodyLayout)
                .withStyleName("connector")
                .withResponsive(true);


        // Binds the checkbox to the "enabled" property by name, after the layout is built.
        binder.bind(enableConnectorCheckBox, "enabled");

        // Administrators and operators may edit, read-only users see a locked form, and any other
        // role makes build throw.
        switch (getRole()) {
            case ADMINISTRATOR:
            case OPERATOR:
                break;
            case READ_ONLY:
                binder.setReadOnly(true);
                break;
            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    public ConnectorType getType() {
        // Throws NullPointerException if called before setConnectorConfig.
        return originConnector.getType();
    }

    private void disableConnector() {
        bodyLayout.setEnabled(false);
    }

    public void setConnectorConfig(ConnectorConfigEntity connector) {
        // Two separate copies are taken so that edits land only in the bound copy and the baseline
        // stays intact.
        originConnector = (ConnectorConfigEntity) connector.copy();

        binder.removeBean();

        ConnectorConfigEntity copy = (ConnectorConfigEntity) connector.copy();
        binder.setBean(copy);
        // Makes the ports field's enabled state match the loaded config.
        portsField.setEnabled(copy.getEnabled());

        // HTTP and HTTPS connectors are shown with their whole body disabled.
        if (connector.getType() == ConnectorType.HTTP || connector.getType() == ConnectorType.HTTPS) {
            disableConnector();
        }
    }

    public boolean isValid() {
        return binder.isValid();
    }

    /**
     * Get the bound connector object, including unsaved edits.
     *
     * @return Bound connector object.
     */
    public ConnectorConfigEntity getRawConnector() {
        return binder.getBean();
    }

    /**
     * Get connector object if it has changed, else return null.
     *
     * @return Modified connector or null if not been modified.
     */
    public ConnectorConfigEntity getConnector() {
        // The bound bean holds the user's current edits.
        ConnectorConfigEntity modifiedConnector = binder.getBean();

        boolean difference = false;

        if (!Objects.equals(modifiedConnector.getEnabled(), originConnector.getEnabled())) {
            difference = true;
        }

        // A changed port count alone marks a difference; for example, a baseline of {22, 23} and
        // an edit of {22} differ here.
        if (originConnector.getPorts().size() != modifiedConnector.getPorts().size()) {
            difference = true;
        }

        // Each edited port that matches a baseline port number takes that port's id and create
        // time, so unchanged ports keep their stored identity; note that this changes the bound
        // bean.
        for (PortEntity port : modifiedConnector.getPorts()) {

            boolean found = false;

            for (PortEntity originPort : originConnector.getPorts()) {
                if (port.getPort().equals(originPort.getPort())) {
                    port.setId(originPort.getId());
                    port.setCreateTime(originPort.getCreateTime());
                    found = true;
                }
            }

            // A port number missing from the baseline marks a change; for example, editing {22}
            // into {2222} keeps the size at 1 but sets difference here.
            if (!found) {
                difference = true;
            }
        }

        if (!difference) {
            // Null signals that nothing changed.
            return null;
        }

        // Returns a copy, so the caller cannot change the bound bean.
        return (ConnectorConfigEntity) modifiedConnector.copy();
    }

    public BeanValidationBinder<ConnectorConfigEntity> getBinder() {
        return binder;
    }
}
