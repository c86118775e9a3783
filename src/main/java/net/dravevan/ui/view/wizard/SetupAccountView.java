/*
 * Wizard step where the user picks the username and password of the system account, which is then
 * stored with the administrator role. A bean-validation binder ties three fields to a
 * `SetupAccountDto`, adding required checks, a username pattern check, a password rule check and a
 * match check between the two password fields. `displayDataFromStorage` loads any account already
 * in the shared wizard storage into a fresh DTO and binds it, and `onUserConfirmation` validates
 * all fields and, only when they pass, saves a new account entity and goes to the next step.
 */
package net.dravevan.ui.view.wizard;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.ShortcutAction;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.spring.annotation.VaadinSessionScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;

import java.io.Serializable;

import net.dravevan._new.ui.AbstractWizardView;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h1.H1;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.validator.RepeatPasswordValidator;
import net.dravevan.common.ui.validator.SystemAccountPasswordValidator;
import net.dravevan.common.ui.validator.UsernameValidator;
import net.dravevan.dto.SetupAccountDto;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;
import net.dravevan.unsorted.ApplicationName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Update account data view
 *
 */
@SuppressWarnings("squid:MaximumInheritanceDepth")
@VaadinSessionScope
@Profile("composite")
@SpringView(name = SetupAccountView.VIEW)
public class SetupAccountView extends AbstractWizardView {
    private static final Logger log = LoggerFactory.getLogger(net.dravevan.ui.view.wizard.SetupAccountView.class);

    private static final long serialVersionUID = 2827990524311720157L;

    public static final String VIEW = "wizard/account";

    /**
     * Messages for the required-field checks; the password text is shared by both password fields.
     */
    private static final String USERNAME_REQUIRED_TEXT = "Username is required";
    private static final String PASSWORD_REQUIRED_TEXT = "Password is required";

    /**
     * One binder per view instance. As a `BeanValidationBinder` it also enforces the
     * bean-validation constraints declared on `SetupAccountDto`, in addition to the validators
     * added in `buildBody`.
     */
    private final BeanValidationBinder<SetupAccountDto> binder = new BeanValidationBinder<>((SetupAccountDto.class));

    @Autowired
    public SetupAccountView(WizardDataStorage dataStorage) {
        super(dataStorage);
    }

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Builds a new DTO each time instead of reusing the bound one, so what the form shows always
     * matches the storage.
     */
    @Override
    protected void displayDataFromStorage() {
        SystemAccountEntity account = dataStorage.getSystemAccount();

        SetupAccountDto setupAccountDto = new SetupAccountDto();
        // With no stored account, the DTO stays empty and the required checks will flag each field
        // on validation.
        if(account != null){
            setupAccountDto.setUsername(account.getUsername());
            setupAccountDto.setPassword(account.getPassword());
            // The repeat field gets the stored password too, so a returning user passes the match
            // check without typing it again.
            setupAccountDto.setRepeatPassword(account.getPassword());
        }

        // `setBean` binds the form to this DTO, so valid field edits are written straight into it;
        // `onUserConfirmation` reads the result back with `getBean`.
        binder.setBean(setupAccountDto);
    }

    /**
     * The header greets the user and says where the quick setup can be run again later.
     */
    @Override
    protected MCssLayout getHeaderDescriptionLayout() {
        return new MCssLayout()
                .add(new H1("Welcome to " + ApplicationName.VALUE + " !"))
                .add(new Paragraph("We see this is the first time you are using " + ApplicationName.VALUE + ", welcome! To help you configure " + ApplicationName.VALUE + ", please complete this Quick setup."))
                .add(new Paragraph("If you want to run this setup in the future any time, simply launch from 'Configuration > Quick setup'"));
    }

    @Override
    protected Component buildBody() {
        MCssLayout descriptionLabel = (MCssLayout) new MCssLayout()
                .add(new H1("Please configure your username and password."))
                .add(new Br())
                .add(new Paragraph("You will use this the next time you access " + ApplicationName.VALUE + " to log in."))
                .withStyleName("text-center");

        // EAGER mode sends each change to the server as it is typed, so validation messages update
        // while the user types; `setMaxLength(255)` limits input length in the browser.
        TextField usernameField = new MTextField("Username");
        usernameField.setValueChangeMode(ValueChangeMode.EAGER);
        usernameField.setMaxLength(255);

        // Puts focus on the username as the first field to fill in.
        usernameField.focus();

        // The required check runs first, so an empty username shows `USERNAME_REQUIRED_TEXT`
        // before the pattern validator. The untyped getter and setter lambdas are cast to
        // `Serializable` so the bindings can be serialized with the session.
        binder.forField(usernameField)
                .asRequired(USERNAME_REQUIRED_TEXT)
                .withValidator(new UsernameValidator("Username can consist of letters, numbers, any of the \"._-@\" characters, and it has to be 2~256 characters long"))
                .bind(
                        (ValueProvider & Serializable) bean -> ((SetupAccountDto) bean).getUsername(),
                        (Setter & Serializable) (bean, value) -> ((SetupAccountDto) bean).setUsername((String) value));

        PasswordField passwordField = new PasswordField("Password");
        passwordField.setValueChangeMode(ValueChangeMode.EAGER);
        passwordField.setMaxLength(255);

        PasswordField repeatPasswordField = new PasswordField("Repeat password");
        repeatPasswordField.setValueChangeMode(ValueChangeMode.EAGER);
        repeatPasswordField.setMaxLength(255);

        // The match validator is given both field components and compares them, so it does not
        // depend on the DTO values. The repeat value is bound to the DTO, but `onUserConfirmation`
        // does not use it.
        binder.forField(repeatPasswordField)
                .asRequired(PASSWORD_REQUIRED_TEXT)
                .withValidator(new RepeatPasswordValidator("Passwords don't match!", passwordField, repeatPasswordField))
                .bind((ValueProvider & Serializable) bean -> ((SetupAccountDto) bean).getRepeatPassword(),
                        (Setter & Serializable) (bean, value) -> ((SetupAccountDto) bean).setRepeatPassword((String) value));

        // The password needs a value and must pass `SystemAccountPasswordValidator`; its value
        // becomes the stored account's password.
        binder.forField(passwordField)
                .asRequired(PASSWORD_REQUIRED_TEXT)
                .withValidator(new SystemAccountPasswordValidator())
                .bind((ValueProvider & Serializable) bean -> ((SetupAccountDto) bean).getPassword(),
                        (Setter & Serializable) (bean, value) -> ((SetupAccountDto) bean).setPassword((String) value));

        // Enter is bound to the continue button all the time, since incomplete input is handled by
        // validation in `onUserConfirmation`.
        MButton continueButton = new MButton("Continue setup")
                .withClickShortcut(ShortcutAction.KeyCode.ENTER)
                .withListener((Button.ClickListener & Serializable) event -> {
                    onUserConfirmation();
                });

        return new MVerticalLayout()
                .withStyleName("wizard-body")
                .withUndefinedSize()
                .add(descriptionLabel, Alignment.MIDDLE_CENTER)
                .add(usernameField, Alignment.MIDDLE_CENTER)
                .add(passwordField, Alignment.MIDDLE_CENTER)
                .add(repeatPasswordField, Alignment.MIDDLE_CENTER)
                .add(new Br())
                .add(continueButton, Alignment.MIDDLE_CENTER);
    }

    /**
     * Runs every binding's validators at once. Failures are shown on the fields and the user stays
     * on this step; only a fully valid form is saved and navigates.
     */
    @Override
    protected void onUserConfirmation() {
        BinderValidationStatus<SetupAccountDto> status = binder.validate();
        if(status.isOk()) {
            SetupAccountDto setupAccountDto = binder.getBean();

            // The account is built from the bound DTO, with the administrator role fixed in code,
            // and replaces any account already in the shared storage.
            dataStorage.setSystemAccount(new SystemAccountEntity(setupAccountDto.getUsername(), setupAccountDto.getPassword(), Role.ADMINISTRATOR));

            // Navigation happens only after the account is stored, so later steps can read it.
            super.navigateNext();
        }
    }
}
