/*
 * Base of the database settings forms. It builds the encryption key field and a
 * BeanValidationBinder for bean class U. Subclasses add their own bindings to that binder, then
 * hand it a bean with setBean. The key field is created and bound here but not added to the
 * layout, so each subclass places it.
 */
package net.dravevan.ui.widget.database;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.ValueChangeMode;

import net.dravevan.data.database.config.AbstractDatabaseConfig;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MVerticalLayout;

abstract class AbstractDatabaseConfigurationWidget<T extends AbstractDatabaseConfig, U extends AbstractDatabaseConfigBean>
        extends MVerticalLayout implements HasDatabaseConfiguration<T> {

    private static final long serialVersionUID = -3185282584214925299L;

    final MTextField encryptionKeyTextField;

    private final BeanValidationBinder<U> binder;

    AbstractDatabaseConfigurationWidget(final Class<U> clazz) {
        this.encryptionKeyTextField = new MTextField("Encryption key");
        this.encryptionKeyTextField.setMaxLength(255);
        this.encryptionKeyTextField.setValueChangeMode(ValueChangeMode.EAGER);

        this.binder = new BeanValidationBinder<>(clazz);
        // The key is required and must be 3 to 255 characters long. The upper bound matches the
        // field's max length, so only the lower bound can fail while typing.
        this.binder.forField(this.encryptionKeyTextField)
                .asRequired("Encryption key is required!")
                .withValidator(new StringLengthValidator("Encryption key must have at least 3 characters", 3, 255))
                .bind("encryptionKey");

        this.withMargin(new MarginInfo(false, true));
    }

    public BeanValidationBinder<U> getBinder() {
        return binder;
    }
}
