/*
 * Builds a popup form for a new device credential. Its username, password or uploaded SSH key,
 * description and high-security flag are bound through a bean validation binder to a private bean.
 * getBody creates the fields and bindings, and it must run before reset or the visibility listener
 * touches them. reset then installs a fresh bean and restores the password option. A radio group
 * toggles which input is shown and which binding validates, so onSubmit checks only the chosen
 * input before copying the bean into a DeviceCredentialEntity for the confirm listener.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Layout;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.RadioButtonGroup;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.common.ui.widget.UploadWidget;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.ui.converter.SshKeyConverter;
import net.dravevan.ui.validator.EncryptedPasswordValidator;
import net.dravevan.unsorted.ApplicationName;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Popup form that builds a new DeviceCredentialEntity from either a password or an uploaded SSH key and
 * hands it to the ConfirmListener. Only the option selected in the radio group is copied into the
 * result.
 */
public class AddDeviceCredentialPopup extends AbstractCustomPopup {

    private static final long serialVersionUID = -3659360872968349463L;

    /**
     * Radio item labels; the value change listener and onSubmit both compare against these exact
     * instances, so renaming one changes only the caption, not the logic.
     */
    private static final String PASSWORD_ITEM = "Password";
    private static final String SSH_KEY_ITEM = "SSH key";

    private static final String HEADER = "Create new credential";

    /**
     * Holds the bean installed by reset, and onSubmit reads that same bean back via getBean, so
     * reset must have run before a submit.
     */
    private final BeanValidationBinder<DeviceCredentialBean> binder = new BeanValidationBinder<>(DeviceCredentialBean.class);

    /**
     * Assigned only in getBody; every method that uses these fields, including the constructor's
     * listener, depends on getBody having built them first.
     */
    private MVerticalLayout bodyLayout;
    private QuestionMarkButton hintButton;

    private RadioButtonGroup<String> optionGroup;
    private MTextField usernameTextField;
    private PasswordField passwordField;
    private MTextField descriptionTextField;

    /**
     * Read only in reset, so a change through setSecureMode shows up in the form at the next
     * reset, not immediately.
     */
    private boolean highSecureModeEnabled = false;

    /**
     * May stay null; onSubmit then still validates but hands the entity to no one.
     */
    private ConfirmListener confirmListener;

    public AddDeviceCredentialPopup() {
        // The intersection cast makes the lambda Serializable so it can be stored with the
        // component; hiding the popup also closes any open hint window of the question mark
        // button.
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (!event.isPopupVisible()) {
                hintButton.closeWindow();
            }
        });
    }

    /**
     * Selecting the password item here fires the radio listener only when the selection actually
     * changes, which restores the password layout and its validators after an SSH key session.
     */
    protected void reset() {
        usernameTextField.focus();
        passwordField.reset();
        optionGroup.setSelectedItem(PASSWORD_ITEM);

        // A fresh bean each time, so values from the previous entry never leak into the next;
        // setBean pushes its null fields into the inputs, clearing them.
        DeviceCredentialBean bean = new DeviceCredentialBean();
        if (highSecureModeEnabled) {
            bean.setHighSecurityMode(true);
        }

        binder.setBean(bean);
    }

    protected void onSubmit() {
        // Only bindings whose validators are enabled are checked, so with the password option the
        // SSH key binding is skipped and vice versa.
        if (binder.validate().isOk()) {
            if (confirmListener != null) {
                // create an instance of DeviceCredentialEntity POJO object from inserted data
                DeviceCredentialBean bean = binder.getBean();

                DeviceCredentialEntity deviceCredential = new DeviceCredentialEntity();
                // Safe to trim because the username binding is required and validation has passed.
                deviceCredential.setUsername(bean.getUsername().trim());

                // check if using password or SSH key
                if (optionGroup.isSelected(PASSWORD_ITEM)) {
                    deviceCredential.setPassword(bean.getPassword().trim());
                } else {
                    // The SSH key is passed as converted, without trimming, unlike username and
                    // password.
                    deviceCredential.setSshKey(bean.getSshKey());
                }

                deviceCredential.setHighSecurityMode(bean.isHighSecurityMode());
                deviceCredential.setDescription(bean.getDescription());

                confirmListener.onConfirm(deviceCredential);
            }
        } else {
            // Focus goes to the first empty input in form order: username, then the password
            // field.
            if (usernameTextField.isEmpty()) {
                usernameTextField.focus();
            } else if (passwordField.isEmpty()) {
                passwordField.focus();
            }
        }
    }

    @Override
    protected Layout getHeader() {
        return new MVerticalLayout(new H2(HEADER)).withUndefinedSize().withMargin(false);
    }

    @Override
    protected Layout getBody() {
        usernameTextField = new MTextField("Username").withFullWidth();
        // Input caps: 50 characters for the username, 128 for the password.
        usernameTextField.setMaxLength(50);
        passwordField = new PasswordField().withMaxLength(128).withFullWidth();

        MCheckBox highSecurityModeCheckBox = new MCheckBox("High security mode");

        UploadWidget uploadWidget = new UploadWidget();
        uploadWidget.setWidth(100, Sizeable.Unit.PERCENTAGE);
        // 10240 bytes is the 10 kB stated in the size text below; keep the two in step.
        uploadWidget.setMaxFileSize(10240);
        uploadWidget.setMaxFileSizeText("Maximum file size is 10 kB");

        optionGroup = new RadioButtonGroup<>();
        optionGroup.setWidthUndefined();
        optionGroup.setStyleName("horizontal");
        optionGroup.setItems(PASSWORD_ITEM, SSH_KEY_ITEM);
        optionGroup.setSelectedItem(PASSWORD_ITEM);

        descriptionTextField = new MTextField().withFullWidth().withCaption("Description");
        descriptionTextField.setMaxLength(255);

        // bind bean properties
        binder.forField(usernameTextField)
                .asRequired("Username is required")
                .bind(DeviceCredentialBean::getUsername, DeviceCredentialBean::setUsername);

        // The binding handle is kept so the radio listener can switch its validators on and off.
        Binder.Binding<DeviceCredentialBean, String> passwordBinding = binder.forField(passwordField)
                .asRequired("Password is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator("Password cannot be blank"),
                        new EncryptedPasswordValidator(
                                "Password",
                                1,
                                256)))
                .bind((DeviceCredentialBean bean) -> bean.getPassword(),
                        (DeviceCredentialBean bean, String password) -> bean.setPassword(password));

        Binder.Binding<DeviceCredentialBean, String> sshKeyBinding = binder.forField(uploadWidget.getUploadField())
                .asRequired("SSH key is required")
                .withConverter(new SshKeyConverter())
                .bind(DeviceCredentialBean::getSshKey, DeviceCredentialBean::setSshKey);
        // Starts disabled because the password item is selected by default; otherwise an empty
        // upload would fail validation while the password option is in use.
        sshKeyBinding.setValidatorsDisabled(true);

        binder.forField(highSecurityModeCheckBox).bind(DeviceCredentialBean::isHighSecurityMode, DeviceCredentialBean::setHighSecurityMode);
        binder.forField(descriptionTextField).bind(DeviceCredentialBean::getDescription, DeviceCredentialBean::setDescription);

        this.hintButton = new QuestionMarkButton().withHintWindow("High security mode",
                (MCssLayout) new MCssLayout()
                        .add(new Span("Normally, you can see the passwords (or the SSH keys) of credentials"))
                        .add(new Br())
                        .add(new Span("present in"))
                        .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left").withStyleName("white-space-right"))
                        .add(new Span("(\"Show password\" or \"Show all passwords\")."))
                        .add(new Span("When you enable high security mode for a credential, it's password (or the SSH key)"))
                        .add(new Br())
                        .add(new Span("will never be shown in cleartext anywhere in"))
                        .add(new Span(ApplicationName.VALUE).withStyleName("white-space-left"))
                        .add(new Br()));

        MVerticalLayout passwordLayout = new MVerticalLayout()
                .add(passwordField)
                .withFullWidth().withMargin(false);

        MCssLayout sshKeyInfoLayout = new MCssLayout()
                .add(new Span("OpenSSH key format required."))
                .add(new Br())
                .add(new Span("Key must not be password-protected."));

        // Hidden initially to match the default password selection.
        MVerticalLayout sshKeyLayout = new MVerticalLayout()
                .add(sshKeyInfoLayout)
                .add(uploadWidget)
                .withFullWidth().withMargin(false).withSpacing(true).withVisible(false);

        // layout for checkbox and hint button
        MHorizontalLayout hsmLayout = new MHorizontalLayout().withMargin(false).withSpacing(false)
                .add(highSecurityModeCheckBox).add(hintButton);

        // Both credential layouts live in the body at once; only visibility decides which one the
        // user sees.
        bodyLayout = new MVerticalLayout().withFullWidth()
                .add(usernameTextField)

                .add(optionGroup, Alignment.MIDDLE_LEFT)

                .add(passwordLayout)
                .add(sshKeyLayout)

                .add(new Separator("Optional"))

                .add(descriptionTextField)
                .add(hsmLayout)
                .withMargin(false);

        // Keeps visibility and validation in step: the shown input is the only one whose binding
        // validates. Both branches reapply the same left alignment after the layout change.
        optionGroup.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> {
            // toggle password input and ssh key upload
            if (PASSWORD_ITEM.equals(event.getValue())) {
                passwordLayout.setVisible(true);
                sshKeyLayout.setVisible(false);

                bodyLayout.setComponentAlignment(usernameTextField, Alignment.MIDDLE_LEFT);
                bodyLayout.setComponentAlignment(optionGroup, Alignment.MIDDLE_LEFT);
                bodyLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                bodyLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);

                passwordBinding.setValidatorsDisabled(false);
                sshKeyBinding.setValidatorsDisabled(true);
            } else {
                sshKeyLayout.setVisible(true);
                passwordLayout.setVisible(false);

                bodyLayout.setComponentAlignment(usernameTextField, Alignment.MIDDLE_LEFT);
                bodyLayout.setComponentAlignment(optionGroup, Alignment.MIDDLE_LEFT);
                bodyLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                bodyLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);

                passwordBinding.setValidatorsDisabled(true);
                sshKeyBinding.setValidatorsDisabled(false);
            }
        });

        // Fixed 300px width; the full-width fields inside stretch to it.
        return new MVerticalLayout().withMargin(false).withWidth("300px")
                .add(bodyLayout, Alignment.MIDDLE_CENTER);
    }

    /**
     * Only stored; applied as the checkbox's initial value on the next reset.
     */
    public void setSecureMode(boolean secureModeEnabled) {
        this.highSecureModeEnabled = secureModeEnabled;
    }

    /**
     * Replaces any earlier listener; only one receives confirmations.
     */
    public void setConfirmListener(final ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @FunctionalInterface
    public interface ConfirmListener {
        /**
         * Called once per successful submit with a newly created entity.
         */
        void onConfirm(@NonNull DeviceCredentialEntity deviceCredential);
    }

    /**
     * Backing bean for the binder; onSubmit copies its values into a DeviceCredentialEntity.
     */
    private static class DeviceCredentialBean {

        /**
         * Only the field matching the selected option is copied on submit; the other may hold a
         * stale value.
         */
        private String username;
        private String password;
        private String sshKey;
        private String description;

        /**
         * False unless reset presets it from secure mode or the checkbox sets it.
         */
        private boolean highSecurityMode;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getSshKey() {
            return sshKey;
        }

        public String getDescription() {
            return description;
        }

        public boolean isHighSecurityMode() {
            return highSecurityMode;
        }

        public void setUsername(final String username) {
            this.username = username;
        }

        public void setPassword(final String password) {
            this.password = password;
        }

        public void setSshKey(final String sshKey) {
            this.sshKey = sshKey;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public void setHighSecurityMode(final boolean highSecurityMode) {
            this.highSecurityMode = highSecurityMode;
        }
    }
}
