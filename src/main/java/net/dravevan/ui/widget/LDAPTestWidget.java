/*
 * Builds a small form that tries an LDAP login with a typed username and password, and shows
 * whether it worked. Both fields are bound through a validating binder to a private bean. A click
 * validates them, asks the registered TestConfirmListener for approval, then sends a test command
 * with a copy of the current user to the LDAP config endpoint. The boolean result goes to
 * setTestResult, which replaces the message below the form. setConfirmListener has to be called
 * before the button is clicked, because the click handler calls the listener directly.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.PasswordField;

import java.io.Serializable;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.aaa.spi.use_case.ldap.test.LDAPConfigTestCommand;

public class LDAPTestWidget extends MVerticalLayout {
    private final MCssLayout resultContainer;
    private final MTextField usernameTestTextField = new MTextField("Username");
    private final PasswordField passwordTestTextField;
    private final BeanValidationBinder<LDAPTestConfigBean> binder;
    private TestConfirmListener confirmListener;

    public LDAPTestWidget(DravevanApi dravevanApi) {
        // Both fields cap input at 255 characters in the browser, before any binder validation
        // runs.
        usernameTestTextField.setMaxLength(255);
        this.passwordTestTextField = new PasswordField("Password");
        passwordTestTextField.setMaxLength(255);
        this.resultContainer = new MCssLayout();

        this.binder = new BeanValidationBinder<>(LDAPTestConfigBean.class);
        binder.forField(usernameTestTextField).asRequired("Username is required")
                .bind(LDAPTestConfigBean::getUsername, LDAPTestConfigBean::setUsername);
        binder.forField(passwordTestTextField).asRequired("Password is required")
                .bind(LDAPTestConfigBean::getPassword, LDAPTestConfigBean::setPassword);

        // setBean makes the binder write each field change straight into this bean, so getBean in
        // the click handler returns the values typed so far without a separate write step.
        binder.setBean(new LDAPTestConfigBean());

        MButton testButton = new MButton("Try it")
                .withListener((Button.ClickListener & Serializable) event -> {
                    // Nothing happens unless both required fields are filled. A false answer from
                    // the confirm listener also skips the call, leaving the previous result on
                    // screen.
                    if (this.binder.validate().isOk()) {
                        LDAPTestConfigBean bean = this.binder.getBean();
                        if (confirmListener.onConfirm()) {
                            // The data carried by the endpoint response is passed on as the
                            // success flag that picks which message is shown.
                            this.setTestResult(dravevanApi.getLdapConfigEndpoint()
                                    .testLdapConfig(LDAPConfigTestCommand.builder()
                                            .username(bean.getUsername())
                                            .password(bean.getPassword())
                                            .build(), DravevanUI.getCurrent().getDravevanUser().copy())
                                    .getData());
                        }
                    }

                });

        this.with(new MFormLayout().withUndefinedWidth()
                .add(new MCssLayout()
                        .withCaption("LDAP Connection test:")
                        .withUndefinedWidth())
                .add(usernameTestTextField)
                .add(passwordTestTextField)
                .with(new MCssLayout()
                        .add(testButton.withStyleName("margin-right"))));

        this.with(resultContainer);
        this.withMargin(false);
    }

    void setTestResult(boolean result) {
        // Clearing first keeps only the latest outcome visible when the test is run more than
        // once.
        this.resultContainer.removeAllComponents();
        if (result) {
            this.resultContainer.addComponent(new Label("Tested successfully."));
        } else {
            this.resultContainer.addComponent(new Label("Test failed. Please validate LDAP configuration and make sure username and password are valid."));
        }
    }

    public void setConfirmListener(final TestConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Returning true lets the test run, while false cancels it before any endpoint call.
     */
    @FunctionalInterface
    public interface TestConfirmListener {
        boolean onConfirm();
    }

    private class LDAPTestConfigBean {
        private String username;
        private String password;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public void setUsername(final String username) {
            this.username = username;
        }

        public void setPassword(final String password) {
            this.password = password;
        }
    }
}
