/*
 * Shared form for databases reached over a network. It adds host, port, database name, user and
 * password fields to the binder the parent set up, then lays them out with the parent's encryption
 * key field. Subclasses supply only the bean class and a starting bean, and validation for all of
 * them runs through isValid here.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.HasValue;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.PasswordField;

import java.io.Serializable;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.ui.validator.AddressValidator;

import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MTextField;

public abstract class AbstractDatabaseServerConfigurationWidget<T extends AbstractDatabaseConfig, U extends AbstractDatabaseConfigBean> extends AbstractDatabaseConfigurationWidget<T, U> {

    private static final long serialVersionUID = -7396332245311184124L;

    AbstractDatabaseServerConfigurationWidget(final Class<U> beanClazz) {
        // This call must come first, because it creates the binder and the key field that the rest
        // of the constructor uses.
        super(beanClazz);
        final MTextField hostnameTextField = new MTextField("Host");
        hostnameTextField.setMaxLength(255);
        hostnameTextField.setValueChangeMode(ValueChangeMode.EAGER);
        this.getBinder().forField(hostnameTextField)
                .asRequired()
                .withValidator(new AddressValidator("Database address must be a valid hostname, IPv4 or IPv6 address"))
                .bind("host");

        final IntegerField portField = new FIntegerField("Database port");
        // Clamps negative ports. Typing -5 makes the listener set 0, which fires the listener
        // again with 0 and stops there. Null, from an empty field, is let through.
        portField.addValueChangeListener((HasValue.ValueChangeListener<Integer> & Serializable) event -> {

            final Integer value = event.getValue();

            if (value != null && value < 0) {
                portField.setValue(0);
            }
        });

        final MTextField databaseNameTextField = new MTextField("Database name");
        databaseNameTextField.setValueChangeMode(ValueChangeMode.EAGER);
        databaseNameTextField.setMaxLength(255);
        this.getBinder().forField(databaseNameTextField)
                .asRequired()
                .bind("databaseName");

        final MTextField usernameTextField = new MTextField("Database user");
        usernameTextField.setValueChangeMode(ValueChangeMode.EAGER);
        usernameTextField.setMaxLength(255);
        this.getBinder().forField(usernameTextField)
                .asRequired()
                .bind(AbstractDatabaseConfigBean::getUser, AbstractDatabaseConfigBean::setUser);

        final PasswordField passwordTextField = new PasswordField("Database password");
        passwordTextField.setValueChangeMode(ValueChangeMode.EAGER);
        passwordTextField.setMaxLength(255);
        this.getBinder().forField(passwordTextField)
                .asRequired()
                .bind(AbstractDatabaseConfigBean::getPassword, AbstractDatabaseConfigBean::setPassword);

        // Port is bound by property name with no required check or validator, so the listener
        // above is its only constraint.
        this.getBinder().bind(portField, "port");

        this.add(hostnameTextField, portField, databaseNameTextField, usernameTextField, passwordTextField, this.encryptionKeyTextField);
        this.add(new Br());
    }

    @Override
    public boolean isValid() {
        // validate() runs every binding's validators plus the bean-level checks and shows errors
        // on the fields. isOk is true only when none of them fail.
        final BinderValidationStatus<U> status = this.getBinder().validate();
        return status.isOk();
    }
}
