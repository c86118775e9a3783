/*
 * Shows a popup form for creating one of four kinds of device credentials: username and password,
 * username and SSH key, password only, or username only. The no-argument constructor makes a
 * wizard instance, which hands the finished DeviceCredentialsDto to a confirm listener; the
 * DravevanApi constructor makes an instance that creates the credentials through the API endpoint.
 * getBody builds the fields and binds them to a private bean through one BeanValidationBinder, and
 * the radio group's change listener decides which fields are visible and validated. onSubmit
 * validates, maps the bean into a DTO for the selected kind, and dispatches it. getBody must run
 * before reset or onSubmit, because both use fields that only getBody creates.
 */
package net.dravevan._new.ui.view.credentials;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.RadioButtonGroup;

import java.io.Serial;
import java.io.Serializable;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.credentials.adapter.web.vaadin.dto.DeviceCredentialsDto;
import net.dravevan._new.application.credentials.use_case.credentials_create.CredentialsCreateCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.common.ui.widget.QuestionMarkButton;
import net.dravevan.common.ui.widget.SeparatorVertical;
import net.dravevan.common.ui.widget.UploadWidget;
import net.dravevan.data.schema.credentials.CredentialsType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.converter.SshKeyConverter;
import net.dravevan.ui.validator.EncryptedPasswordValidator;
import net.dravevan.ui.widget.Separator;
import net.dravevan.unsorted.ApplicationName;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class CreateCredentialsPopup extends AbstractCustomPopup {

    @Serial
    private static final long serialVersionUID = 3439618816408127038L;

    /**
     * Called after the API reports success, in non-wizard mode only; it carries no data, so the
     * receiver must fetch whatever it needs to refresh.
     */
    @FunctionalInterface
    public interface CredentialsCreatedListener extends Serializable {
        void onCreated();
    }

    /**
     * Used in wizard mode instead of the API: it receives the built DTO, and nothing is saved by
     * this popup.
     */
    @FunctionalInterface
    public interface CredentialsCreateConfirmListener extends Serializable {
        void create(@NonNull DeviceCredentialsDto deviceCredentialsDto);
    }

    /**
     * Each item string is both the HTML label shown in the radio group and the key matched by the
     * switch statements in onSubmit and the change listener, so editing one constant changes the
     * label and its case together.
     */
    private static final String USERNAME_PASSWORD_ITEM = "<div class=\"radio-button-multiline-centered-label\">Username<br/>password</div>";
    private static final String USERNAME_SSH_KEY_ITEM = "<div class=\"radio-button-multiline-centered-label\">Username<br/>SSH key</div>";
    private static final String PASSWORD_ONLY_ITEM = "<div class=\"radio-button-multiline-centered-label\">Password<br/>only</div>";
    private static final String USERNAME_ONLY_ITEM = "<div class=\"radio-button-multiline-centered-label\">Username<br/>only</div>";

    private static final String HEADER = "Create new credential";

    /**
     * Read from the current UI when the popup is constructed, so construction needs an active UI;
     * a copy of it is passed with every API create call.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    /**
     * Shared by getBody, which adds the bindings, and by onSubmit, which validates them; setBean
     * replaces its bean on every reset and type change.
     */
    private final BeanValidationBinder<DeviceCredentialBean> binder = new BeanValidationBinder<>(DeviceCredentialBean.class);

    /**
     * Set only by the API constructor and stays null in wizard mode; onSubmit uses it only on the
     * non-wizard path.
     */
    private transient DravevanApi dravevanApi;
    /**
     * True only for the no-argument constructor; onSubmit uses it to choose between the confirm
     * listener and the API call.
     */
    private boolean wizard;
    /**
     * When true, every fresh bean from setBean starts with high security mode on, so the checkbox
     * comes back checked after a reset or type change.
     */
    private boolean highSecurityModeEnabled = false;
    private CredentialsCreatedListener credentialsCreatedListener;
    private CredentialsCreateConfirmListener credentialsCreateConfirmListener;

    private MVerticalLayout bodyLayout;
    private QuestionMarkButton hintButton;
    private RadioButtonGroup<String> optionGroup;
    private MTextField usernameTextField;
    private PasswordField passwordField;
    private MTextField descriptionTextField;

    public CreateCredentialsPopup(@NonNull DravevanApi dravevanApi) {
        this.dravevanApi = dravevanApi;
        registerHintButtonCloseListener();
    }

    public CreateCredentialsPopup() {
        this.wizard = true;
        registerHintButtonCloseListener();
    }

    /**
     * Closes the hint window whenever the popup is hidden; hintButton is created in getBody, so
     * this listener depends on the body having been built before visibility changes.
     */
    private void registerHintButtonCloseListener() {
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (!event.isPopupVisible()) {
                hintButton.closeWindow();
            }
        });
    }

    /**
     * Selecting an item fires the change listener only when the selection actually changes, so the
     * trailing setBean makes sure the bound fields are reloaded from an empty bean even when
     * username and password was already selected.
     */
    protected void reset() {
        usernameTextField.focus();
        passwordField.reset();
        optionGroup.setSelectedItem(USERNAME_PASSWORD_ITEM);
        setBean();
    }

    /**
     * Only bindings whose validators are enabled for the selected type can fail here, because
     * hidden fields had their validators, including the required check, disabled by the change
     * listener.
     */
    protected void onSubmit() {
        if (binder.validate().isOk()) {
            DeviceCredentialBean bean = binder.getBean();

            // The DTO gets only the fields that belong to the selected type; for example, username
            // and password leaves sshKey null.
            optionGroup.getSelectedItem().ifPresent(selectedItem -> {
                DeviceCredentialsDto deviceCredentialsDto = new DeviceCredentialsDto();

                switch (selectedItem) {
                    case USERNAME_PASSWORD_ITEM: {
                        // Username and password are trimmed, so " admin " is stored as "admin";
                        // the SSH key and the description are passed on unchanged.
                        deviceCredentialsDto.setUsername(bean.getUsername().trim());
                        deviceCredentialsDto.setPassword(bean.getPassword().trim());
                        deviceCredentialsDto.setCredentialsType(CredentialsType.USERNAME_PASSWORD);
                        break;
                    }
                    case USERNAME_SSH_KEY_ITEM: {
                        deviceCredentialsDto.setUsername(bean.getUsername().trim());
                        deviceCredentialsDto.setSshKey(bean.getSshKey());
                        deviceCredentialsDto.setCredentialsType(CredentialsType.USERNAME_SSH);
                        break;
                    }
                    case PASSWORD_ONLY_ITEM: {
                        deviceCredentialsDto.setPassword(bean.getPassword().trim());
                        deviceCredentialsDto.setCredentialsType(CredentialsType.PASSWORD_ONLY);
                        break;
                    }
                    case USERNAME_ONLY_ITEM: {
                        deviceCredentialsDto.setUsername(bean.getUsername().trim());
                        deviceCredentialsDto.setCredentialsType(CredentialsType.USERNAME_ONLY);
                        break;
                    }
                    // The radio group holds only the four constants above, so this is reached only
                    // if a new item is added without a matching case.
                    default: {
                        throw new IllegalStateException("Unknown credentials type '" + selectedItem + "'");
                    }
                }

                // These two values are set for every credentials type, including whatever the
                // optional description field holds.
                deviceCredentialsDto.setHighSecurityMode(bean.isHighSecurityMode());
                deviceCredentialsDto.setDescription(bean.getDescription());

                // The confirm listener must be set before a wizard instance is submitted; the
                // popup closes right after handing the DTO over.
                if (wizard) {
                    credentialsCreateConfirmListener.create(deviceCredentialsDto);
                    setPopupVisible(false);
                } else {
                    // The builder receives every DTO field, so the fields that don't apply to the
                    // chosen type are passed as null.
                    Result<Identity> result = dravevanApi.getCredentialsEndpoint().createCredentials(CredentialsCreateCommand.builder()
                            .username(deviceCredentialsDto.getUsername())
                            .password(deviceCredentialsDto.getPassword())
                            .sshKey(deviceCredentialsDto.getSshKey())
                            .description(deviceCredentialsDto.getDescription())
                            .type(deviceCredentialsDto.getCredentialsType())
                            .highSecurityMode(deviceCredentialsDto.isHighSecurityMode())
                            .build(), dravevanUser.copy());

                    // The popup closes before the result is handled, so a failure is reported
                    // through a warning notification instead of inside the form.
                    setPopupVisible(false);
                    if (result.isSuccess()) {
                        credentialsCreatedListener.onCreated();
                    } else {
                        // Error details are shown through the sanitizing helper.
                        UiUtils.showSanitizedNotification("Warning", result.error().getDetails(), Notification.Type.WARNING_MESSAGE);
                    }
                }
            });
        } else {
            // Focuses the first empty required field, checking the username only when it is
            // visible; an empty SSH key upload gets no focus.
            if (usernameTextField.isVisible() && usernameTextField.isEmpty()) {
                usernameTextField.focus();
            } else if (passwordField.isEmpty()) {
                passwordField.focus();
            }
        }
    }

    @Override
    protected Layout getHeader() {
        // The header is just the fixed title, sized to its content.
        return new MVerticalLayout(new H2(HEADER))
                .withUndefinedSize()
                .withMargin(false);
    }

    @Override
    protected Layout getBody() {
        // :: Initialize components ::
        usernameTextField = new MTextField("Username").withFullWidth();
        passwordField = new PasswordField().withFullWidth();
        MCheckBox highSecurityModeCheckBox = new MCheckBox("High security mode");
        UploadWidget uploadWidget = new UploadWidget();
        uploadWidget.setWidth(100, Sizeable.Unit.PERCENTAGE);
        // 10 * 1_024 = 10240 bytes, which is the limit the "10 kB" text below describes.
        uploadWidget.setMaxFileSize(10 * 1_024);
        uploadWidget.setMaxFileSizeText("Maximum file size is 10 kB");
        optionGroup = new RadioButtonGroup<>();
        optionGroup.setWidthUndefined();
        // HTML content is allowed so that the <br/> inside each item string renders the label on
        // two lines.
        optionGroup.setHtmlContentAllowed(true);
        optionGroup.setItems(
                USERNAME_PASSWORD_ITEM,
                USERNAME_SSH_KEY_ITEM,
                PASSWORD_ONLY_ITEM,
                USERNAME_ONLY_ITEM
        );

        descriptionTextField = new MTextField().withFullWidth().withCaption("Description");
        // Caps the description at 255 characters in the field itself.
        descriptionTextField.setMaxLength(255);

        // :: Bind bean ::
        Binder.Binding<DeviceCredentialBean, String> usernameBinding = this.binder.forField(usernameTextField)
                .asRequired("Username is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator("Username cannot be blank"),
                        new StringLengthValidator("Username can consist of any characters and it has to be 1~64 long", 1, 64)
                ))
                .bind((ValueProvider & Serializable) o -> ((DeviceCredentialBean) o).getUsername(),
                        (Setter & Serializable) (o, o2) -> ((DeviceCredentialBean) o).setUsername((String) o2));
        // Validators start disabled; the change listener turns on the ones the selected type needs
        // when setSelectedItem runs further down.
        usernameBinding.setValidatorsDisabled(true);

        Binder.Binding<DeviceCredentialBean, String> passwordBinding = this.binder.forField(passwordField)
                .asRequired("Password is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator("Password cannot be blank"),
                        new EncryptedPasswordValidator("Password", 1, 256)
                ))
                .bind((ValueProvider & Serializable) o -> ((DeviceCredentialBean) o).getPassword(),
                        (Setter & Serializable) (o, o2) -> ((DeviceCredentialBean) o).setPassword((String) o2));
        // Starts disabled for the same reason as the username binding; only the password-based
        // types enable it.
        passwordBinding.setValidatorsDisabled(true);

        // The upload field's value passes through SshKeyConverter, and the bean stores only the
        // resulting String.
        Binder.Binding<DeviceCredentialBean, String> sshKeyBinding = this.binder.forField(uploadWidget.getUploadField())
                .asRequired("SSH key is required")
                .withConverter(new SshKeyConverter())
                .bind(DeviceCredentialBean::getSshKey, DeviceCredentialBean::setSshKey);
        // Only the username and SSH key type enables this binding.
        sshKeyBinding.setValidatorsDisabled(true);

        this.binder.forField(highSecurityModeCheckBox).bind(DeviceCredentialBean::isHighSecurityMode, DeviceCredentialBean::setHighSecurityMode);
        // With "" as the null representation, an empty description is written to the bean as null,
        // and a null description is shown as an empty field.
        this.binder.forField(descriptionTextField).withNullRepresentation("").bind(DeviceCredentialBean::getDescription, DeviceCredentialBean::setDescription);

        // :: QuestionMarkButton (hint) ::
        hintButton = new QuestionMarkButton()
                .withHintWindow("High security mode", new MCssLayout()
                        .add(new Span("Normally, you can see the passwords (or the SSH keys) of credentials"))
                        .add(new Br())
                        .add(new Span("present in " + ApplicationName.VALUE + " (\"Show password\" or \"Show all passwords\")."), new Br())
                        .add(new Br())
                        .add(new Span("When you enable high security mode for a credential, it's password (or the SSH key)"))
                        .add(new Br())
                        .add(new Span("will never be shown in cleartext anywhere in"))
                        .add(new Span(ApplicationName.VALUE + ".").withStyleName("white-space-left"))
                        .add(new Br())
                );

        // :: Populate layouts ::
        MVerticalLayout passwordLayout = new MVerticalLayout()
                .add(passwordField)
                .withFullWidth()
                .withMargin(false);

        // Static notes shown above the upload widget about which key files are accepted.
        MCssLayout sshKeyInfoLayout = new MCssLayout()
                .add(new Span("OpenSSH key format required."))
                .add(new Br())
                .add(new Span("Key must not be password-protected."));

        // Starts hidden; the change listener shows it only for the username and SSH key type.
        MVerticalLayout sshKeyLayout = new MVerticalLayout()
                .add(sshKeyInfoLayout)
                .add(uploadWidget)
                .withFullWidth()
                .withMargin(false)
                .withSpacing(true)
                .withVisible(false);

        MHorizontalLayout hsmLayout = new MHorizontalLayout()
                .withMargin(false)
                .withSpacing(false)
                .add(highSecurityModeCheckBox)
                .add(hintButton);

        // Field order here is the display order; the width is fixed at 300px, and the visibility
        // of the username field and of the password and SSH key layouts is switched per type.
        bodyLayout = new MVerticalLayout()
                .withWidth("300px")
                .add(usernameTextField)
                .add(passwordLayout)
                .add(sshKeyLayout)
                .add(new Separator("Optional"))
                .add(descriptionTextField)
                .add(hsmLayout);
        bodyLayout.setMargin(false);

        // :: Register listeners ::
        optionGroup.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> {
            // Clears all values and rebinds a fresh bean before the switch below, so input typed
            // for one type never carries over to another.
            clearFieldsUponTypeChange(usernameBinding, passwordBinding, sshKeyBinding, highSecurityModeCheckBox);

            // Each case sets three things for its type: which inputs are visible, the alignment of
            // the visible components, and which bindings validate. Only bindings for visible
            // inputs are enabled.
            switch ((String) event.getValue()) {
                case USERNAME_PASSWORD_ITEM: {
                    usernameTextField.setVisible(true);
                    passwordLayout.setVisible(true);
                    sshKeyLayout.setVisible(false);
                    bodyLayout.setComponentAlignment(usernameTextField, Alignment.MIDDLE_LEFT);
                    bodyLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                    bodyLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);
                    usernameBinding.setValidatorsDisabled(false);
                    passwordBinding.setValidatorsDisabled(false);
                    sshKeyBinding.setValidatorsDisabled(true);
                    break;
                }
                case USERNAME_SSH_KEY_ITEM: {
                    usernameTextField.setVisible(true);
                    sshKeyLayout.setVisible(true);
                    passwordLayout.setVisible(false);
                    bodyLayout.setComponentAlignment(usernameTextField, Alignment.MIDDLE_LEFT);
                    bodyLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                    bodyLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);
                    usernameBinding.setValidatorsDisabled(false);
                    passwordBinding.setValidatorsDisabled(true);
                    sshKeyBinding.setValidatorsDisabled(false);
                    break;
                }
                case PASSWORD_ONLY_ITEM: {
                    usernameTextField.setVisible(false);
                    sshKeyLayout.setVisible(false);
                    passwordLayout.setVisible(true);
                    bodyLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                    bodyLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);
                    usernameBinding.setValidatorsDisabled(true);
                    passwordBinding.setValidatorsDisabled(false);
                    sshKeyBinding.setValidatorsDisabled(true);
                    break;
                }
                case USERNAME_ONLY_ITEM: {
                    usernameTextField.setVisible(true);
                    sshKeyLayout.setVisible(false);
                    passwordLayout.setVisible(false);
                    bodyLayout.setComponentAlignment(descriptionTextField, Alignment.MIDDLE_LEFT);
                    bodyLayout.setComponentAlignment(hsmLayout, Alignment.MIDDLE_LEFT);
                    usernameBinding.setValidatorsDisabled(false);
                    passwordBinding.setValidatorsDisabled(true);
                    sshKeyBinding.setValidatorsDisabled(true);
                    break;
                }
                default: {
                    throw new IllegalStateException("Unknown credentials type '" + event.getValue() + "'");
                }
            }
        });
        // Must come after the listener is registered: this first selection fires it, which sets
        // the initial visibility and enables the username and password validators, which would
        // otherwise all stay disabled.
        optionGroup.setSelectedItem(USERNAME_PASSWORD_ITEM);

        MHorizontalLayout horizontalLayout = new MHorizontalLayout()
                .withHeight("360px");

        // The radio group sits on the left, centered vertically, and the form sits on the right,
        // top-aligned, separated by a full-height vertical separator.
        horizontalLayout.add(optionGroup, Alignment.MIDDLE_CENTER)
                .add(new SeparatorVertical().withFullHeight().withStyleName("margin-left", "margin-right", "m"))
                .add(bodyLayout, Alignment.TOP_CENTER);

        return new MVerticalLayout()
                .withFullWidth()
                .withMargin(false)
                .add(horizontalLayout);
    }

    private void clearFieldsUponTypeChange(Binder.Binding<DeviceCredentialBean, String> usernameBinding,
                                           Binder.Binding<DeviceCredentialBean, String> passwordBinding,
                                           Binder.Binding<DeviceCredentialBean, String> sshKeyBinding,
                                           MCheckBox highSecurityModeCheckBox
    ) {
        // Turn off validators before clearing the fields.
        usernameBinding.setValidatorsDisabled(true);
        // The caller re-enables the right validators immediately after this method returns,
        // according to the newly selected type.
        passwordBinding.setValidatorsDisabled(true);
        sshKeyBinding.setValidatorsDisabled(true);

        usernameTextField.clear();
        passwordField.reset();
        descriptionTextField.clear();
        // The SSH upload field is a local variable in getBody, so it is reached here through its
        // binding.
        sshKeyBinding.getField().clear();
        // Reset to false here, but setBean below turns it back on when highSecurityModeEnabled is
        // set.
        highSecurityModeCheckBox.setValue(false);

        setBean();
    }

    /**
     * Affects only beans created afterwards by setBean, so it shows on the next reset or type
     * change, not on the current bean.
     */
    public void setHighSecurityMode(boolean highSecurityMode) {
        highSecurityModeEnabled = highSecurityMode;
    }

    /**
     * binder.setBean loads the new bean's values into every bound field, which is what actually
     * empties the form.
     */
    private void setBean() {
        DeviceCredentialBean bean = new DeviceCredentialBean();
        if (highSecurityModeEnabled) {
            bean.setHighSecurityMode(true);
        }
        this.binder.setBean(bean);
    }

    /**
     * Plain holder for the form values; the Lombok getters and setters are what the bindings read
     * and write.
     */
    @Getter
    @lombok.Setter
    private static class DeviceCredentialBean {
        private String username;
        private String password;
        private String sshKey;
        private String description;
        private boolean highSecurityMode;
    }

    /**
     * Must be set before a non-wizard instance is submitted successfully.
     */
    public void setCredentialsCreatedListener(final CredentialsCreatedListener credentialsCreatedListener) {
        this.credentialsCreatedListener = credentialsCreatedListener;
    }

    /**
     * Must be set before a wizard instance is submitted.
     */
    public void setCredentialsCreateConfirmListener(final CredentialsCreateConfirmListener credentialsCreateConfirmListener) {
        this.credentialsCreateConfirmListener = credentialsCreateConfirmListener;
    }
}
