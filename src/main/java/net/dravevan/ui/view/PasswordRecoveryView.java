/*
 * Password reset without being logged in, done as steps swapped inside one panel. Each entry to
 * the view generates a random token and writes it to the server log. RecoveryEntryStep asks for
 * that token and, on a match, shows RecoveryStep, which lets the user pick a local account and set
 * a new password through VaadinUserManagementService. Mismatches and service errors show TryAgain,
 * which returns to the token step. The panel in container and the current token in code are the
 * state all steps share.
 */
package net.dravevan.ui.view;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.PasswordField;

import java.io.Serializable;
import java.security.SecureRandom;

import net.dravevan._new.ui.AbstractView;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.validator.PasswordValidator;
import net.dravevan.common.ui.validator.RepeatPasswordValidator;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.unsorted.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

@SpringView(name = PasswordRecoveryView.VIEW)
public class PasswordRecoveryView extends AbstractView {

    private static final Logger log = LoggerFactory.getLogger(PasswordRecoveryView.class);

    private static final long serialVersionUID = -1528804594161610205L;
    public static final String VIEW = "password_recovery";

    /**
     * Used both to generate the token and in the entry step's regex, so the two stay in sync when
     * this changes.
     */
    private static final int RECOVERY_CODE_LENGTH = 32;

    private final VaadinUserManagementService managementService;

    /**
     * Set by buildUi; every step swaps its own content into this panel, so the steps may only be
     * used after buildUi has run.
     */
    private MPanel container;

    /**
     * Holds only the latest token: each enter overwrites it, so a token logged for an earlier
     * entry stops matching.
     */
    private String code;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // Logged-in users are redirected rather than offered a reset.
        if (isLoggedIn()) {
            this.navigate(getViewResolver().getViewName(this.getNavigator()));
        } else {
            super.enter(event);
            buildUi();

            // Logged at warn level so it reaches the server log file that the entry step tells the
            // user to read.
            this.code = generateRecoveryCode();
            log.warn("Recovery code: " + this.code);
        }
    }

    private void buildUi() {

        super.removeAllComponents();

        container = new MPanel()
                .withUndefinedWidth()
                .withContent(new RecoveryEntryStep())
                .withStyleName("borderless");

        add(container, Alignment.MIDDLE_CENTER);

        setSizeFull();
    }

    /**
     * Builds a token of RECOVERY_CODE_LENGTH characters, each drawn independently and uniformly
     * from the alphabet string. A SecureRandom supplies the draws.
     */
    private String generateRecoveryCode() {

        String alphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789" + "abcdefghijklmnopqrstuvxyz";
        StringBuilder sb = new StringBuilder(RECOVERY_CODE_LENGTH);

        SecureRandom secureRandom = new SecureRandom();

        for (int i = 0; i < RECOVERY_CODE_LENGTH; i++) {

            // nextDouble lies in [0, 1), so scaling by the alphabet length and truncating gives an
            // index from 0 to length minus one. For example, a draw of 0.0 picks 'A', and a draw
            // just below 1.0 picks the last character.
            int index
                    = (int)(alphaNumericString.length()
                    * secureRandom.nextDouble());

            sb.append(alphaNumericString
                    .charAt(index));
        }

        return sb.toString();
    }

    /**
     * Form model for RecoveryStep: selected account, new password and its repetition.
     */
    public static class PasswordRecoveryBean {

        private String username;
        private String password;
        private String repeatedPassword;

        public PasswordRecoveryBean() {
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getRepeatedPassword() {
            return repeatedPassword;
        }

        public void setUsername(final String username) {
            this.username = username;
        }

        public void setPassword(final String password) {
            this.password = password;
        }

        public void setRepeatedPassword(final String repeatedPassword) {
            this.repeatedPassword = repeatedPassword;
        }
    }

    /**
     * Error screen showing a title and a description, with a button that restarts at the token
     * step; the current token stays valid because it is not regenerated.
     */
    private class TryAgain extends MVerticalLayout {

        private static final long serialVersionUID = 5361392033818856298L;

        TryAgain(final String titleString, final String descString) {

            this.withUndefinedWidth();

            H2 title = new H2().withValue(titleString);
            MLabel description = new MLabel(descString);

            // The intersection cast makes the lambda serializable, so the listener can be
            // serialized along with the Vaadin session.
            MButton tryAgainBtn = new MButton("Try Again").withListener((Button.ClickListener & Serializable) clickEvent -> {
                container.setContent(new RecoveryEntryStep());
            });

            this.add(title, description, tryAgainBtn);
        }

    }

    /**
     * Second step: choose a local account and set its new password, then return to the login view
     * on success.
     */
    private class RecoveryStep extends MVerticalLayout {

        private static final long serialVersionUID = -8973336864599971083L;

        RecoveryStep() {

            this.withUndefinedWidth();

            final H2 title = new H2().withValue("Password reset");

            final MCssLayout description = new MCssLayout()
                    .add(new Span("Please select which account to reset the password for,"))
                    .add(new Br())
                    .add(new Span("and provide the new login password for the selected account."));

            PasswordField newPassword = new PasswordField("New password:");
            newPassword.setMaxLength(255);

            PasswordField repeatedPassword = new PasswordField("Repeat password:");
            repeatedPassword.setMaxLength(255);

            final FComboBox<String> userBox = new FComboBox<>("Users");
            userBox.setEmptySelectionAllowed(false);
            // Usernames are fetched once, when the step is built; accounts removed afterwards
            // still appear and surface as a ServiceException on confirm.
            userBox.setItems(managementService.getLocalAccountsUsernames());

            final BeanValidationBinder<PasswordRecoveryBean> binder =
                    new BeanValidationBinder<>(PasswordRecoveryBean.class);

            binder.forField(userBox)
                        .asRequired("Account is required")
                        .bind(PasswordRecoveryBean::getUsername, PasswordRecoveryBean::setUsername);

            binder.forField(newPassword)
                      .asRequired(("Password is required"))
                      .withValidator(new PasswordValidator())
                      .bind(PasswordRecoveryBean::getPassword, PasswordRecoveryBean::setPassword);

            // The validator is given both password fields so it can compare the repeated value
            // against the new one.
            binder.forField(repeatedPassword)
                      .asRequired(("Repeated password is required"))
                      .withValidator(new RepeatPasswordValidator("Passwords don't match!", newPassword, repeatedPassword))
                      .bind(PasswordRecoveryBean::getRepeatedPassword, PasswordRecoveryBean::setRepeatedPassword);

            binder.setBean(new PasswordRecoveryBean());

            final MButton confirmBtn = new MButton("Confirm").withListener((Button.ClickListener & Serializable) clickEvent -> {

                final BinderValidationStatus<PasswordRecoveryBean> bindingValidationStatus = binder.validate();

                // When validation fails the binder marks the fields and the click does nothing
                // else.
                if (bindingValidationStatus.isOk()) {
                    // save
                    final PasswordRecoveryBean bean = binder.getBean();

                    try {
                        managementService.recoveryPassword(
                                bean.getUsername(),
                                bean.getPassword(),
                                getUser().copy());

                        // The empty name is the login view's, so a successful reset lands back at
                        // the login form.
                        navigate("");
                    } catch (ServiceException ex) {
                        // The exception message becomes the title, and the description assumes the
                        // failure means the account disappeared.
                        container.setContent(
                                new TryAgain(ex.getMessage(), "The account you selected no longer exists."));
                    }
                }
            });

            this.add(title, description, userBox, newPassword, repeatedPassword, confirmBtn);
        }

    }

    /**
     * Form model for the single token field of RecoveryEntryStep.
     */
    public static class RecoveryCodeBean {

        private String recoveryCode;

        public RecoveryCodeBean() {
        }

        public String getRecoveryCode() {
            return recoveryCode;
        }

        public void setRecoveryCode(final String recoveryCode) {
            this.recoveryCode = recoveryCode;
        }
    }

    private class RecoveryEntryStep extends MVerticalLayout {

        private static final long serialVersionUID = 8352580786107507310L;

        /**
         * These text blocks are built per step instance, since each Try Again creates a new
         * RecoveryEntryStep.
         */
        private final MCssLayout DESC = new MCssLayout()
                .add(new Span("If you forgot your " + ApplicationName.VALUE + " login credentials, you can reset them here."))
                .add(new Br())
                .add(new Span("A recovery token was generated for you, and output into the server log file."))
                .add(new Br())
                .add(new Span("You will need to provide this token into here to continue."))
                .add(new Br())
                .add(new Br());

        private final MCssLayout FOR_WINDOWS = new MCssLayout()
                .add(new Span("Windows:"))
                .add(new Br())
                .add(new Span("Please check at the end of the log file on your " + ApplicationName.VALUE + " server:"))
                .add(new Br())
                .add(new Span("C:\\ProgramData\\Dravevan\\log\\dravevan.log"));

        private final MCssLayout FOR_LINUX = new MCssLayout()
                .add(new Span("Linux:"))
                .add(new Br())
                .add(new Span("You can find this code running this command on your " + ApplicationName.VALUE + " server:"))
                .add(new Br())
                .add(new Span("tail /var/log/dravevan/dravevan.log"));

        RecoveryEntryStep() {

            this.withUndefinedWidth();

            H2 title = new H2("Password reset");


            MVerticalLayout description = new MVerticalLayout()
                    .withSpacing(false)
                    .withMargin(false)
                    .withStyleName("no-padding")
                    .add(DESC)
                    .add((Util.isWindows()) ? FOR_WINDOWS : FOR_LINUX);

            MTextField codeField = new MTextField("Recovery token:").withWidth("400px");

            final BeanValidationBinder<RecoveryCodeBean> binder =
                    new BeanValidationBinder<>(RecoveryCodeBean.class);

            // Accepts exactly RECOVERY_CODE_LENGTH ASCII letters or digits and nothing else, so a
            // wrong length or any other character fails before the token comparison.
            binder.forField(codeField)
                      .asRequired()
                      .withValidator(new RegexpValidator("Invalid password reset token", "^[a-zA-Z0-9]{" + RECOVERY_CODE_LENGTH + "}$"))
                      .bind(RecoveryCodeBean::getRecoveryCode, RecoveryCodeBean::setRecoveryCode);

            binder.setBean(new RecoveryCodeBean());

            MButton confirmBtn = new MButton("Confirm").withListener((Button.ClickListener & Serializable) clickEvent -> {

                BinderValidationStatus<RecoveryCodeBean> status = binder.validate();

                if (status.isOk()) {
                    final RecoveryCodeBean bean = binder.getBean();

                    // Compared against the token generated on the latest entry to this view
                    // instance.
                    if (code.equals(bean.getRecoveryCode().trim())) {
                        container.setContent(new RecoveryStep());
                    } else {
                        container.setContent(new TryAgain("Invalid password reset token", "The password reset token you provided was not valid."));
                    }
                }
            });

            this.add(title, description, codeField, confirmBtn);
        }

    }

    /**
     * The service supplies account names and performs the password change for RecoveryStep.
     */
    public PasswordRecoveryView(final VaadinUserManagementService managementService) {
        this.managementService = managementService;
    }
}
