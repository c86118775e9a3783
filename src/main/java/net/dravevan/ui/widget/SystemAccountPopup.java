/*
 * Shows a Vaadin popup form that either creates a system account or changes the authentication of
 * an existing one. getHeader and getBody build the components and the binder, and init must run
 * after them because it reads those fields, sets the mode and rearranges the layout for it.
 * Changing the authentication method switches the password field and its binding on or off,
 * depending on the mode stored in type. On submit a fresh SystemAccountEntity is assembled from
 * the field values, validated, and handed in an event to the single registered confirm listener.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Link;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EventObject;

import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.SystemAccountPasswordValidator;
import net.dravevan.common.ui.validator.UsernameValidator;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.common.ui.widget.SystemAccountPasswordField;
import net.dravevan.data.schema.account.SystemAccountEntity;

import org.apache.commons.lang3.StringUtils;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.AuthenticationType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class SystemAccountPopup extends AbstractCustomPopup implements HasConfirmListener<SystemAccountPopup.SystemAccountEvent> {

    private static final long serialVersionUID = 4253430560621118612L;

    private static final String CREATE_HEADER = "Create new user";
    private static final String EDIT_HEADER = "Change '%s' authentication";
    private static final String USERNAME = "Username";
    private static final String ROLE = "Select access role";

    /**
     * Set by init and read by onSubmit and the auth-method listener to choose mode-specific
     * behaviour.
     */
    private Type type = Type.CREATE;
    @SuppressWarnings("FieldCanBeLocal") // do not make it local, it is used in many places
    private H2 titleLabel;

    private MTextField usernameTextField;
    private MCssLayout authExplanationLayout;
    private ComboBox<AuthenticationType> authMethodComboBox;
    private MCssLayout roleExplanationLayout;
    private ComboBox<Role> roleComboBox;
    private PasswordField passwordField;

    /**
     * Assigned only in EDIT mode; onSubmit copies its id onto the new entity.
     */
    private SystemAccountEntity givenAccount;
    private MVerticalLayout layout;

    private ConfirmListener<SystemAccountEvent> confirmListener;
    private BeanValidationBinder<SystemAccountEntity> binder;
    /**
     * Kept apart from the binder so password checks can be turned on or off and run without
     * validating the other fields.
     */
    private Binder.Binding<SystemAccountEntity, String> passwordBinding;

    /**
     * Transient, so it is left out when the popup is serialized; it is read only while getBody
     * builds the two documentation links.
     */
    private final transient DocumentationProperties documentationProperties;

    @Override
    protected void onSubmit() {
        // The password starts as null and is filled in below only for LOCAL authentication.
        SystemAccountEntity account = new SystemAccountEntity(usernameTextField.getValue(), null, roleComboBox.getValue());

        AuthenticationType authType = authMethodComboBox.getValue();
        account.setAuthType(authType);

        // In CREATE mode the whole binder is validated (username, password, method, role), and
        // focus returns to the username on failure; EDIT skips this because username and role are
        // not on screen.
        if (Type.CREATE.equals(type)) {
            if (!binder.validate().isOk()) {
                usernameTextField.focus();
                return;
            }
        }

        if (Type.EDIT.equals(type)) {
            // the ID only needs to be set for EDIT operation
            account.setId(givenAccount.getId());
        }

        // For LOCAL the password binding is checked on its own, which is the only validation EDIT
        // performs. The length is stored as decimal text, so a password of 8 characters gives "8".
        if (authType.equals(AuthenticationType.LOCAL)) {
            if (passwordBinding.validate().isError()) {
                return;
            }

            String password = passwordField.getValue();
            account.setPasswordLength(String.valueOf(password.length()));
            account.setPassword(password);
        }

        // Goes to whichever listener was last passed to addConfirmListener, which must happen
        // before the first submit.
        confirmListener.onConfirm(new SystemAccountEvent(this, this.type, account));
    }

    @Override
    protected Layout getHeader() {
        // Always starts with the create title; init replaces the text for each use.
        titleLabel = new H2(CREATE_HEADER);

        return new MVerticalLayout(titleLabel)
                .withUndefinedSize()
                .withMargin(false);
    }

    @Override
    protected Layout getBody() {
        usernameTextField = new MTextField(USERNAME);
        // Matches the 2~256 character limit stated in the username validation message.
        usernameTextField.setMaxLength(256);

        passwordField = new SystemAccountPasswordField();
        passwordField.withMaxLength(256);
        passwordField.setWidthUndefined();

        Link authenticationMethodsLink = new Link("this wiki article", new ExternalResource(documentationProperties.getAuthenticationMethodsLink()));
        authenticationMethodsLink.setTargetName("_blank");

        authExplanationLayout = new MCssLayout()
                .add(new Span("To see details about authentication"))
                .add(new Br())
                .add(new Span("methods, please see").withStyleName("white-space-right"))
                .add(authenticationMethodsLink)
                .add(new Span("."))
                .withStyleName("text-center", "font-small")
                .withUndefinedWidth();

        authMethodComboBox = new FComboBox<>("Authentication method");
        authMethodComboBox.setTextInputAllowed(false);
        authMethodComboBox.setEmptySelectionAllowed(false);
        authMethodComboBox.setItems(Arrays.asList(AuthenticationType.values()));
        // The intersection cast makes the method reference Serializable so it can be serialized
        // with the component; the lambdas below use the same pattern.
        authMethodComboBox.addValueChangeListener((HasValue.ValueChangeListener<AuthenticationType> & Serializable) this::onAuthMethodValueChange);

        Link accessRolesLink = new Link("this wiki article", new ExternalResource(documentationProperties.getAccessRolesLink()));
        accessRolesLink.setTargetName("_blank");

        roleExplanationLayout = new MCssLayout()
                .add(new Span("To see details about each access role,"))
                .add(new Br())
                .add(new Span("please see").withStyleName("white-space-right"))
                .add(accessRolesLink)
                .add(new Span("."))
                .withStyleName("text-center", "font-small")
                .withUndefinedWidth();

        roleComboBox = new FComboBox<>(ROLE);
        roleComboBox.setTextInputAllowed(false);
        roleComboBox.setEmptySelectionAllowed(false);
        roleComboBox.setItems(Arrays.asList(Role.values()));
        // Turns constant names into readable captions, e.g. READ_ONLY becomes "read only" and then
        // "Read only".
        roleComboBox.setItemCaptionGenerator((ItemCaptionGenerator<Role> & Serializable) item ->
                StringUtils.capitalize(item.toString().toLowerCase().replace("_", " ")));

        // BeanValidationBinder also applies the bean validation annotations of SystemAccountEntity
        // on top of the validators added here.
        binder = new BeanValidationBinder<>(SystemAccountEntity.class);

        binder.forField(usernameTextField)
                .asRequired("Username can consist of letters, numbers, any of the \"._-@\" characters, and it has to be 2~256 characters long")
                .withValidator(new UsernameValidator("Username can consist of letters, numbers, any of the \"._-@\" characters, and it has to be 2~256 characters long"))
                .bind((ValueProvider<SystemAccountEntity, String> & Serializable) (account) -> account.getUsername(),
                        (Setter<SystemAccountEntity, String> & Serializable) (account, value) -> account.setUsername(value));

        // The binding is kept so onAuthMethodValueChange and onSubmit can toggle and validate the
        // password alone.
        passwordBinding = binder.forField(passwordField)
                .asRequired()
                .withValidator(new SystemAccountPasswordValidator())
                .bind((ValueProvider<SystemAccountEntity, String> & Serializable) (account) -> account
                                .getPassword(),
                        (Setter<SystemAccountEntity, String> & Serializable) (account, value) -> account.setPassword(value));

        binder.forField(authMethodComboBox)
                .asRequired()
                .bind((ValueProvider<SystemAccountEntity, AuthenticationType> & Serializable) (account) -> account.getAuthType(),
                        (Setter<SystemAccountEntity, AuthenticationType> & Serializable) (account, value) -> account.setAuthType(value));

        binder.forField(roleComboBox)
                .asRequired()
                .bind((ValueProvider<SystemAccountEntity, Role> & Serializable) (account) -> account.getRole(),
                        (Setter<SystemAccountEntity, Role> & Serializable) (account, value) -> account.setRole(value));

        // Starts in the CREATE order, but init clears and refills this layout on every call.
        layout = new MVerticalLayout()
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .withUndefinedSize()
                .withMargin(new MarginInfo(false, true))
                .add(usernameTextField)
                .add(passwordField)
                .add(authMethodComboBox)
                .add(authExplanationLayout)
                .add(roleComboBox)
                .add(roleExplanationLayout);

        return layout;
    }

    /**
     * Needs the components from getBody. Resetting the password first makes sure no value from an
     * earlier use survives.
     */
    public void init(Type type, SystemAccountEntity account) {
        this.type = type;
        passwordField.reset();

        if (Type.CREATE.equals(type)) {
            titleLabel.withValue(CREATE_HEADER);
            // type is already assigned above, so if selecting LOCAL changes the value, the
            // value-change listener it fires follows the new mode.
            roleComboBox.setSelectedItem(Role.READ_ONLY);
            authMethodComboBox.setSelectedItem(AuthenticationType.LOCAL);

            // Rebuilt because EDIT mode removes the username and role fields from the layout.
            layout.removeAllComponents();
            layout.add(usernameTextField)
                    .add(passwordField)
                    .add(authMethodComboBox)
                    .add(authExplanationLayout)
                    .add(roleComboBox)
                    .add(roleExplanationLayout);

            usernameTextField.focus();
            usernameTextField.clear();

            // Clears error marks left from the previous use of the popup.
            resetValidators();
        } else if (Type.EDIT.equals(type)) {
            this.givenAccount = account;
            // Names longer than 16 characters are cut to their first 13 plus "...", so a
            // 20-character name shows as 16 characters; the full name goes into the description.
            titleLabel.withValue(String.format(EDIT_HEADER, account.getUsername().length() <= 16 ? account
                    .getUsername() : (account.getUsername().substring(0, 13) + "...")));

            titleLabel.withDescription(account.getUsername());
            // Username and role are filled although they are hidden, because onSubmit builds the
            // entity from these fields and so carries them over unchanged.
            roleComboBox.setSelectedItem(account.getRole());
            usernameTextField.setValue(account.getUsername());
            authMethodComboBox.setSelectedItem(account.getAuthType());

            layout.removeAllComponents();
            // EDIT shows only the authentication method and the password.
            layout.add(authMethodComboBox)
                    .add(authExplanationLayout)
                    .add(passwordField);

            passwordField.focus();

            resetValidators();
        }
    }

    private void onAuthMethodValueChange(HasValue.ValueChangeEvent<AuthenticationType> event) {
        boolean isLocalAuth = event.getValue().equals(AuthenticationType.LOCAL);

        // CREATE keeps the password field visible but disables it for non-local methods, switches
        // off its required flag and validators, and validates once to clear any shown error. The
        // local branch sets it visible again in case an earlier EDIT hid it.
        if (type == Type.CREATE) {
            if (isLocalAuth) {
                passwordField.reset();
                passwordField.setEnabled(true);
                passwordField.setVisible(true);
                passwordBinding.setAsRequiredEnabled(true);
                passwordBinding.getField().setRequiredIndicatorVisible(true);
                passwordBinding.setValidatorsDisabled(false);

            } else {
                passwordField.reset();
                passwordField.setEnabled(false);
                passwordBinding.setAsRequiredEnabled(false);
                passwordBinding.getField().setRequiredIndicatorVisible(false);
                passwordBinding.setValidatorsDisabled(true);
                passwordBinding.validate();
            }
        } else {
            if (isLocalAuth) {
                passwordField.reset();
                passwordField.setVisible(true);
                passwordField.setEnabled(true);
                passwordBinding.getField().setRequiredIndicatorVisible(true);
                passwordBinding.setValidatorsDisabled(false);

            } else {
                passwordField.reset();
                passwordField.setVisible(false);
                passwordBinding.getField().setRequiredIndicatorVisible(false);
                passwordBinding.setValidatorsDisabled(true);
            }
        }
    }

    /**
     * Validating while validators are disabled clears existing error marks without raising new
     * ones; re-enabling them means the next submit checks the fields again.
     */
    private void resetValidators() {
        binder.setValidatorsDisabled(true);
        binder.validate();
        binder.setValidatorsDisabled(false);
    }

    /**
     * Replaces any earlier listener rather than adding a second one.
     */
    @Override
    public void addConfirmListener(ConfirmListener<SystemAccountEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Only stores the properties; the components are created later in getBody.
     */
    public SystemAccountPopup(final DocumentationProperties documentationProperties) {
        this.documentationProperties = documentationProperties;
    }

    /**
     * Carries the mode and the assembled entity, whose id is set only for EDIT and whose password
     * is set only for LOCAL authentication.
     */
    public static class SystemAccountEvent extends EventObject {

        private static final long serialVersionUID = 3116225266331631727L;

        private final Type type;
        private final SystemAccountEntity account;

        public SystemAccountEvent(Object source, Type type, SystemAccountEntity account) {
            super(source);
            this.type = type;
            this.account = account;
        }

        public Type getType() {
            return type;
        }

        public SystemAccountEntity getAccount() {
            return account;
        }
    }

    /**
     * CREATE shows the full form and validates every field; EDIT changes only the authentication
     * method and password of an existing account.
     */
    public enum Type {
        CREATE, EDIT;
    }
}
