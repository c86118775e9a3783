/*
 * Builds a popup form that collects a CLI mode change password, an optional description and a high
 * security flag, then hands them to one registered listener as a new entity. getBody has to run
 * before reset or onSubmit, because it creates the fields and binds them to PasswordBean
 * properties. reset then focuses and clears the password field and installs a fresh bean, preset
 * to high security mode if setSecureMode(true) was called earlier. onSubmit reads the bound bean
 * only after every field validator passes, and it adds a random UUID before notifying the
 * listener.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.Setter;
import com.vaadin.ui.Component;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.EventObject;
import java.util.UUID;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.ui.validator.EncryptedPasswordValidator;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class AddCliModeChangePasswordPopup extends AbstractCustomPopup
        implements HasConfirmListener<AddCliModeChangePasswordPopup.EnablePasswordAdditionEvent> {

    private static final long serialVersionUID = -3333275372636186112L;

    private static final String HEADER = "Create CLI mode change password";

    /**
     * The three methods share this binder. getBody binds the fields to it, reset gives it a new
     * bean, and onSubmit validates it and reads that bean.
     */
    private final BeanValidationBinder<PasswordBean> binder = new BeanValidationBinder<>(PasswordBean.class);

    private PasswordField passwordTextField;
    private MTextField descriptionTextField;
    /**
     * Only reset reads this flag. A call to setSecureMode therefore changes the checkbox at the
     * next reset, not the bean being edited now.
     */
    private boolean highSecurityModeEnabled;

    /**
     * Only one listener is kept. onSubmit calls it without checking for null, so a listener must
     * be registered before a valid submit.
     */
    private ConfirmListener<EnablePasswordAdditionEvent> confirmListener;

    protected void reset() {
        this.passwordTextField.focus();
        this.passwordTextField.reset();
        // A new bean on every reset keeps values from an earlier submission out of the next one.
        // setBean then pushes the bean's defaults (null strings, false flag) into the fields.
        PasswordBean password = new PasswordBean();
        if (highSecurityModeEnabled) {
            password.setHighSecurityMode(true);
        }
        this.binder.setBean(password);
    }

    protected void onSubmit() {
        // If any validator fails, nothing is built or sent, and the popup stays open so the input
        // can be corrected.
        if (binder.validate().isOk()) {
            PasswordBean passwordBean = binder.getBean();

            CliModeChangePasswordEntity cliModeChangePassword = new CliModeChangePasswordEntity();

            // The required check has passed, so the password is not null here. It is trimmed only
            // after validation, so "  abc " is stored as "abc".
            cliModeChangePassword.setPassword(passwordBean.getPassword().trim());
            // the optional description stays null when the field was never edited
            cliModeChangePassword.setDescription(passwordBean.getDescription() == null
                    ? null : passwordBean.getDescription().trim());
            cliModeChangePassword.setHighSecurityMode(passwordBean.isHighSecurityMode());
            // Each successful submit gets a fresh random UUID. Submitting twice therefore yields
            // two distinct entities even with identical input.
            cliModeChangePassword.setUuid(UUID.randomUUID().toString());

            // The popup itself is the event source, so the listener can tell which popup
            // confirmed.
            this.confirmListener.onConfirm(new EnablePasswordAdditionEvent(this, cliModeChangePassword));
        }
    }

    @Override
    protected Component getHeader() {
        return new MVerticalLayout(
                new H2(AddCliModeChangePasswordPopup.HEADER)
        ).withUndefinedSize().withMargin(false);
    }

    @Override
    protected Component getBody() {
        passwordTextField = new PasswordField();
        passwordTextField.setSizeUndefined();

        descriptionTextField = new MTextField().withFullWidth().withCaption("Description");
        // The description has no validator, so this 255-character field limit is its only bound.
        descriptionTextField.setMaxLength(255);

        MCheckBox highSecurityMode = new MCheckBox("High security mode");

        // The password must be present. After that it passes if either validator accepts it: a
        // non-blank string, or a value that EncryptedPasswordValidator accepts with the arguments
        // 1 and 256.
        binder.forField(passwordTextField)
                .asRequired("Password is required")
                .withValidator(new OrValidator<>(
                                new NotBlankStringValidator("Password cannot be blank"),
                                new EncryptedPasswordValidator("Password", 1, 256)
                        )
                )
                .bind(PasswordBean::getPassword, PasswordBean::setPassword);

        binder.forField(descriptionTextField)
                .bind(PasswordBean::getDescription, PasswordBean::setDescription);

        // reset may already have set this flag to true through the bean, and the checkbox shows
        // that preset value.
        binder.forField(highSecurityMode).bind(PasswordBean::isHighSecurityMode, PasswordBean::setHighSecurityMode);

        QuestionMarkButton hintButton = new QuestionMarkButton().withHintWindow(
                "High security mode",
                new MCssLayout()
                        .add(new Span("Normally, you can see the passwords (or the SSH keys) of credentials"))
                        .add(new Br())
                        .add(new Span("present in"))
                        .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                        .add(new Span("(\"Show password\" or \"Show all passwords\")."), new Br())
                        .add(new Br())
                        .add(new Span("When you enable high security mode for a credential, it's password (or the SSH key)"))
                        .add(new Br())
                        .add(new Span("will never be shown in cleartext anywhere in"))
                        .add(new Span(ApplicationName.VALUE + ".").withStyleName("white-space-left"))
                        .add(new Br())
        );

        MHorizontalLayout hsmLayout = new MHorizontalLayout()
                .withUndefinedWidth()
                .withMargin(false)
                .withSpacing(false)
                .add(highSecurityMode)
                .add(hintButton);

        // The intersection cast makes the lambda Serializable, so the listener can be serialized
        // together with the component. Hiding the popup also closes the hint window, so the hint
        // is not left open on its own.
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (!event.isPopupVisible()) {
                hintButton.closeWindow();
            }
        });

        // The password comes first, and a separator labelled "Optional" marks the description and
        // the high security row below it.
        return new MVerticalLayout()
                .withUndefinedWidth()
                .withMargin(false)
                .add(passwordTextField)
                .add(new Separator("Optional"))
                .add(descriptionTextField)
                .add(hsmLayout);
    }

    /**
     * Calling this again replaces the earlier listener instead of adding a second one.
     */
    public void addConfirmListener(ConfirmListener<EnablePasswordAdditionEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * This only stores the value; reset applies it to the next fresh bean.
     */
    public void setSecureMode(boolean highSecurityMode) {
        this.highSecurityModeEnabled = highSecurityMode;
    }

    /**
     * A mutable holder that the binder reads from and writes to; onSubmit copies its values into
     * the entity.
     */
    private static class PasswordBean {
        private String password;
        private String description;
        private boolean highSecurityMode;

        public String getPassword()
        {
            return password;
        }

        public String getDescription()
        {
            return description;
        }

        public boolean isHighSecurityMode()
        {
            return highSecurityMode;
        }

        public void setPassword( final String password )
        {
            this.password = password;
        }

        public void setDescription( final String description )
        {
            this.description = description;
        }

        public void setHighSecurityMode( final boolean highSecurityMode )
        {
            this.highSecurityMode = highSecurityMode;
        }
    }

    /**
     * Delivered to the confirm listener from onSubmit. It carries the fully built entity,
     * including its UUID.
     */
    public static class EnablePasswordAdditionEvent extends EventObject {

        private static final long serialVersionUID = 8773727207384595371L;
        private final CliModeChangePasswordEntity cliModeChangePassword;

        public EnablePasswordAdditionEvent(Object source, CliModeChangePasswordEntity cliModeChangePassword) {
            super(source);
            this.cliModeChangePassword = cliModeChangePassword;

        }

        public CliModeChangePasswordEntity getCliModeChangePassword() {
            return cliModeChangePassword;
        }
    }

}
