/*
 * Builds the form for a database reached over a network: each field is created, bound by the
 * inherited binder to a property of the bean of type U, and then added to the layout in display
 * order. Host, database name, user and password are required, while the port is bound without a
 * required check but is kept non-negative by a listener. Subclasses fix the config and bean types,
 * and isValid runs the binder over every binding.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.HasValue;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.PasswordField;

import java.io.Serializable;

import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.database.DatabaseConfig;
import net.dravevan.ui.validator.AddressValidator;

import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;

public abstract class DatabaseServerConfigurationWidget<T extends DatabaseConfig, U extends DatabaseConfigBean> extends AbstractDatabaseConfigurationWidget<T, U> {

    private static final long serialVersionUID = -7396332245311184124L;

    /**
     * Instantiates a new {@link DatabaseServerConfigurationWidget} with the specified bean class.
     *
     * @param beanClazz the bean class
     */
    DatabaseServerConfigurationWidget(Class<U> beanClazz) {
        super(beanClazz);

        MTextField hostnameTextField = new MTextField("Host");
        hostnameTextField.setMaxLength(255);
        hostnameTextField.setValueChangeMode(ValueChangeMode.EAGER);
        // Host must be non-empty and pass AddressValidator; the binding uses the property name
        // "host", so the bean class must expose that property.
        getBinder().forField(hostnameTextField).asRequired().withValidator(new AddressValidator("Database address must be a valid hostname, IPv4 or IPv6 address")).bind("host");

        IntegerField portField = new FIntegerField("Database port");
        // A negative entry such as -5 is replaced by 0; setting 0 fires this listener again, but 0
        // fails the check, so it does not loop.
        portField.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {

            Integer value = (Integer) event.getValue();

            if (value != null && value < 0) {
                portField.setValue(0);
            }
        });

        MTextField databaseNameTextField = new MTextField("Database name");
        databaseNameTextField.setValueChangeMode(ValueChangeMode.EAGER);
        databaseNameTextField.setMaxLength(255);
        getBinder().forField(databaseNameTextField).asRequired().bind("databaseName");

        MTextField usernameTextField = new MTextField("Database user");
        usernameTextField.setValueChangeMode(ValueChangeMode.EAGER);
        usernameTextField.setMaxLength(255);
        getBinder().forField(usernameTextField).asRequired().bind(DatabaseConfigBean::getUser, DatabaseConfigBean::setUser);

        PasswordField passwordTextField = new PasswordField("Database password");
        passwordTextField.setValueChangeMode(ValueChangeMode.EAGER);
        passwordTextField.setMaxLength(255);
        // The password is required like the other credentials, so an empty password fails
        // validation.
        getBinder().forField(passwordTextField).asRequired().bind(DatabaseConfigBean::getPassword, DatabaseConfigBean::setPassword);

        getBinder().bind(portField, "port");

        add(hostnameTextField, portField, databaseNameTextField, usernameTextField, passwordTextField, encryptionKeyTextField);
        // The HTML line break adds vertical space below the fields.
        add(new MLabel("<br>").withContentMode(ContentMode.HTML));
    }

    @Override
    public boolean isValid() {
        // validate() checks all bindings at once, so every invalid field shows its error, not only
        // the first.
        BinderValidationStatus<U> status = getBinder().validate();
        return status.isOk();
    }
}
