/*
 * Shows an editable form for the stored LDAP settings and saves or clears them through the API.
 * The constructor builds the fields, binds each one to an LDAPConfigBean with its validation,
 * loads the current configuration into that bean and lays out the form, its buttons and a hidden
 * test panel. Because the binder holds the bean through setBean, valid edits are written into it
 * at once. Save validates and sends that bean as an update command, while clear sends an all-empty
 * command without reading the form. After either call, success reloads the bean from the returned
 * configuration and failure leaves the form as entered.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;

import java.io.Serializable;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.converter.LDAPConfigConverter;
import net.dravevan.ui.converter.PortNumberStringToIntConverter;
import net.dravevan.ui.validator.AddressValidator;
import net.dravevan.ui.validator.EncryptedPasswordValidator;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.aaa.spi.use_case.ldap.update.LDAPConfigUpdateCommand;
import software.pritanor.dravevan.common.aaa.spi.data.LDAPSecurity;
import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

public class LDAPConfigWidget extends MCssLayout {

    /**
     * Port hints shown as the port field's placeholder: 389 for no security and for StartTLS, 636
     * for LDAPS.
     */
    private static final int LDAP_PORT = 389;
    private static final int LDAPS_PORT = 636;

    private final DravevanApi dravevanApi;

    private final LDAPTestWidget ldapTestWidget;

    /**
     * Holds the bean passed to setBean; save and the test panel's confirm check both validate
     * through it.
     */
    private final BeanValidationBinder<LDAPConfigBean> binder;

    public LDAPConfigWidget(final DravevanApi dravevanApi) {
        this.dravevanApi = dravevanApi;

        final MTextField serverAddressTextField = new MTextField("LDAP server address");
        serverAddressTextField.setMaxLength(256);

        final MTextField ldapPortField = new MTextField("LDAP port")
                .withPlaceholder(String.valueOf(LDAP_PORT));
        // Five characters are enough for any port up to 65535.
        ldapPortField.setMaxLength(5);

        final MTextField baseDnField = new MTextField("LDAP base DN");
        baseDnField.setMaxLength(256);

        final MCheckBox noneCheckBox = ((MCheckBox) new MCheckBox("None").withStyleName("margin-right", "m"));
        final MCheckBox ldapsCheckBox = (MCheckBox) new MCheckBox("LDAPS").withStyleName("margin-right", "m");
        final MCheckBox startTlsCheckBox = (MCheckBox) new MCheckBox("StartTLS").withStyleName("margin-right", "m");
        // Has no listener of its own; only the three security boxes change whether it is enabled.
        final MCheckBox skipCertCheckBox = new MCheckBox("Do not check certificate");

        final MTextField accessUserField = new MTextField("LDAP access user DN");
        accessUserField.setMaxLength(256);

        final PasswordField accessPasswordField = new PasswordField("LDAP access password");
        accessPasswordField.setMaxLength(257);

        final MTextField userIdentifierField = new MTextField("User identifier");
        userIdentifierField.withPlaceholder("uid");
        userIdentifierField.setMaxLength(256);

        final MTextField filterField = new MTextField("LDAP filter");
        filterField.setMaxLength(256);

        final MCheckBox enableLDAPCheckBox = new MCheckBox("Enable LDAP");
        // The three security boxes behave like radio buttons: checking one unchecks the other two,
        // sets whether the certificate box is enabled and switches the port hint. Unchecking a box
        // changes nothing else, so all three can end up false. For None the certificate box is
        // only disabled, and its value is left as it was.
        noneCheckBox.withValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (Boolean.TRUE.equals(event.getValue())) {
                ldapsCheckBox.setValue(false);
                startTlsCheckBox.setValue(false);
                skipCertCheckBox.setEnabled(false);
                ldapPortField.setPlaceholder(String.valueOf(LDAP_PORT));
            }

            noneCheckBox.setValue(event.getValue());
        });

        // The two boxes unchecked here fire their own listeners with false, and those listeners
        // change nothing else.
        ldapsCheckBox.withValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (Boolean.TRUE.equals(event.getValue())) {
                noneCheckBox.setValue(false);
                startTlsCheckBox.setValue(false);
                skipCertCheckBox.setEnabled(true);
                ldapPortField.setPlaceholder(String.valueOf(LDAPS_PORT));
            }

            ldapsCheckBox.setValue(event.getValue());
        });

        // StartTLS keeps 389 as the port hint but enables the certificate option, as LDAPS does.
        startTlsCheckBox.withValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (Boolean.TRUE.equals(event.getValue())) {
                noneCheckBox.setValue(false);
                ldapsCheckBox.setValue(false);
                skipCertCheckBox.setEnabled(true);
                ldapPortField.setPlaceholder(String.valueOf(LDAP_PORT));
            }

            startTlsCheckBox.setValue(event.getValue());
        });

        // BeanValidationBinder would also apply any Bean Validation constraints on the bean;
        // LDAPConfigBean declares none, so all checks come from the validators added below.
        this.binder = new BeanValidationBinder<>(LDAPConfigBean.class);

        this.binder.forField(enableLDAPCheckBox)
                .bind(LDAPConfigBean::isEnableLDAP, LDAPConfigBean::setEnableLDAP);

        // asRequired rejects an empty entry with its message before AddressValidator runs.
        this.binder.forField(serverAddressTextField)
                .asRequired("Server address is required")
                .withValidator(new AddressValidator("LDAP server address must be a valid hostname, IPv4 or IPv6 address"))
                .bind(LDAPConfigBean::getServerAddress, LDAPConfigBean::setServerAddress);

        // A null port shows as an empty field, so the placeholder is visible, and an empty entry
        // turns into null before PortNumberStringToIntConverter receives it.
        this.binder.forField(ldapPortField)
                .withNullRepresentation("")
                .withConverter(PortNumberStringToIntConverter.getINSTANCE())
                .bind(LDAPConfigBean::getPort, LDAPConfigBean::setPort);

        // The text field accepts 256 characters, so a 256-character entry reaches the 0 to 255
        // length check and fails with its message; asRequired has already rejected the empty
        // string. The intersection casts make these getter and setter references Serializable, as
        // the listeners in this class are.
        this.binder.forField(baseDnField)
                .asRequired("LDAP base DN is required")
                .withValidator(new StringLengthValidator(
                        "LDAP base DN field can consist of any characters and it has to be 0~255 long",
                        0,
                        255))
                .bind((ValueProvider<LDAPConfigBean, String> & Serializable) LDAPConfigBean::getBaseDn,
                        (Setter<LDAPConfigBean, String> & Serializable) LDAPConfigBean::setBaseDn);

        // The bean keeps one flag for each security box, so whichever box is checked is stored as
        // written by the listeners above.
        this.binder.forField(noneCheckBox)
                .bind(LDAPConfigBean::isNone, LDAPConfigBean::setNone);

        this.binder.forField(ldapsCheckBox)
                .bind(LDAPConfigBean::isLdaps, LDAPConfigBean::setLdaps);

        this.binder.forField(startTlsCheckBox)
                .bind(LDAPConfigBean::isStartTls, LDAPConfigBean::setStartTls);

        this.binder.forField(skipCertCheckBox)
                .bind(LDAPConfigBean::isSkipCertCheck, LDAPConfigBean::setSkipCertCheck);

        this.binder.forField(accessUserField)
                .asRequired("Access user DN is required")
                .withValidator(new StringLengthValidator(
                        "LDAP access user DN field can consist of any characters and it has to be 0~255 long",
                        0,
                        255))
                .bind((ValueProvider<LDAPConfigBean, String> & Serializable) LDAPConfigBean::getAccessUser,
                        (Setter<LDAPConfigBean, String> & Serializable) LDAPConfigBean::setAccessUser);

        // Required, then checked by an OrValidator built from a not-blank check and an
        // EncryptedPasswordValidator with bounds 1 and 256.
        this.binder.forField(accessPasswordField)
                .asRequired("Access password is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator("LDAP access password cannot be blank"),
                        new EncryptedPasswordValidator(
                                "LDAP access password",
                                1,
                                256)))
                .bind((ValueProvider<LDAPConfigBean, String> & Serializable) LDAPConfigBean::getAccessPassword,
                        (Setter<LDAPConfigBean, String> & Serializable) LDAPConfigBean::setAccessPassword);

        // Not required: a null identifier shows as an empty field with the uid placeholder, and an
        // empty entry is stored as null.
        this.binder.forField(userIdentifierField)
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator(
                        "User identifier field can consist of any characters and it has to be 0~255 long",
                        0,
                        255))
                .bind((ValueProvider<LDAPConfigBean, String> & Serializable) LDAPConfigBean::getUserIdentifier,
                        (Setter<LDAPConfigBean, String> & Serializable) LDAPConfigBean::setUserIdentifier);

        // Optional; only the 255-character limit is checked.
        this.binder.forField(filterField)
                .withValidator(new StringLengthValidator(
                        "LDAP filter field can consist of any characters and it has to be 0~255 long",
                        0,
                        255))
                .bind((ValueProvider<LDAPConfigBean, String> & Serializable) LDAPConfigBean::getFilter,
                        (Setter<LDAPConfigBean, String> & Serializable) LDAPConfigBean::setFilter);

        // The stored configuration is loaded once here; after that the form is refreshed only by
        // showNotification after save or clear.
        LDAPConfig ldapConfig = dravevanApi.getLdapConfigEndpoint().getLdapConfig().getData();
        this.binder.setBean(LDAPConfigConverter.getBean(ldapConfig));

        // save entered settings
        final MButton confirmButton = new MButton("Save")
                .withListener((Button.ClickListener & Serializable) event -> save());

        // clear stored LDAP configuration
        final MButton discardButton = new MButton("Clear")
                .withListener((Button.ClickListener & Serializable) event -> this.clear());

        // show/hide test LDAP widget
        final MButton testButton = new MButton("Show test")
                .withListener((Button.ClickListener & Serializable) event -> this.testButtonShowHide(event.getButton()));

        // The test panel starts hidden; its confirm listener runs full form validation, which also
        // marks failing fields, and returns whether every binding passed.
        this.ldapTestWidget = new LDAPTestWidget(this.dravevanApi);
        ldapTestWidget.setVisible(false);
        ldapTestWidget.setConfirmListener(() -> this.binder.validate().isOk());

        // The form column holds the fields grouped under caption-only headings, with the three
        // buttons below them; the test panel is added after this column.
        this.withFullWidth()
                .add(new MVerticalLayout()
                        .withStyleName("margin-right", "l")
                        .withMargin(false)
                        .withUndefinedWidth()
                        .add(new MFormLayout()
                                .withUndefinedWidth()
                                .add(new MCssLayout().withCaption("LDAP Connection settings:").withUndefinedWidth())
                                .add(serverAddressTextField)
                                .add(ldapPortField)
                                .add(accessUserField)
                                .add(accessPasswordField)
                                .add(new MCssLayout().withCaption("Security:").withUndefinedWidth())
                                .add(new MCssLayout()
                                        .add(noneCheckBox)
                                        .add(ldapsCheckBox)
                                        .add(startTlsCheckBox)
                                        .withUndefinedWidth())
                                .add(skipCertCheckBox)
                                .add(new MCssLayout().withCaption("LDAP auth user search settings:").withUndefinedWidth())
                                .add(baseDnField)
                                .add(userIdentifierField)
                                .add(filterField)
                                .add(enableLDAPCheckBox))
                        .add(new MCssLayout()
                                .add(confirmButton.withStyleName("margin-right"))
                                .add(discardButton.withStyleName("margin-right"))
                                .add(testButton)));
        this.add(ldapTestWidget.withUndefinedWidth());
    }

    /**
     * Flips the test panel's visibility and sets the caption to the next action: "Hide test" while
     * the panel is shown, "Show test" while it is hidden.
     */
    private void testButtonShowHide(final Button button) {
        this.ldapTestWidget.setVisible(!this.ldapTestWidget.isVisible());
        if (this.ldapTestWidget.isVisible()) {
            button.setCaption("Hide test");
        } else {
            button.setCaption("Show test");
        }
    }

    private void save() {
        // validate marks the failing fields in the form, and nothing is sent unless every binding
        // passes.
        if (this.binder.validate().isOk()) {
            // Because of setBean the bean already holds the valid field values, so no separate
            // write from the fields is needed.
            LDAPConfigBean bean = this.binder.getBean();
            // The command built from the bean is sent together with the result of copy() on the
            // current UI's user.
            OperationResult<LDAPConfig> result = this.dravevanApi.getLdapConfigEndpoint()
                    .updateLdapConfig(
                            LDAPConfigConverter.getUpdateCommand(bean),
                            DravevanUI.getCurrent().getDravevanUser().copy());
            this.showNotification(result);
        }
    }

    /**
     * Skips validation and ignores the form: the command disables LDAP, sets every text and port
     * value to null, sets security to NONE and turns off the certificate skip. On success,
     * showNotification reloads the form from the returned configuration.
     */
    private void clear() {
        // set values on backend to null/false and show notification
        OperationResult<LDAPConfig> result = this.dravevanApi.getLdapConfigEndpoint()
                .updateLdapConfig(
                        LDAPConfigUpdateCommand.builder()
                                .enabled(false)
                                .serverAddress(null)
                                .port(null)
                                .baseDn(null)
                                .security(LDAPSecurity.NONE)
                                .skipCertCheck(false)
                                .accessUser(null)
                                .accessPassword(null)
                                .userIdentifier(null)
                                .filter(null).build(),
                        DravevanUI.getCurrent().getDravevanUser().copy());

        this.showNotification(result);
    }

    /**
     * On success the bean is replaced with one built from the returned configuration, which
     * refreshes every bound field. On failure the bean is kept, so the user's entries stay in
     * place for correction.
     */
    private void showNotification(final OperationResult<LDAPConfig> operationResult) {
        if (operationResult.isSuccessful()) {
            this.binder.setBean(LDAPConfigConverter.getBean(operationResult.getData()));
            UiUtils.showSanitizedNotification(
                    "LDAP settings", "LDAP configuration saved", Notification.Type.ASSISTIVE_NOTIFICATION);
        } else {
            UiUtils.showSanitizedNotification(
                    "Warning", operationResult.prettyErrorMessage(), Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Mutable form model: port is an Integer so an unset port can be null, and none, ldaps and
     * startTls are separate flags that mirror the three checkboxes rather than one security value.
     */
    public static class LDAPConfigBean {
        private String serverAddress;
        private Integer port;
        private String baseDn;
        private boolean none;
        private boolean ldaps;
        private boolean startTls;
        private boolean skipCertCheck;
        private String accessUser;
        private String accessPassword;
        private String userIdentifier;
        private String filter;
        private boolean enableLDAP;

        public String getServerAddress() {
            return this.serverAddress;
        }

        public Integer getPort() {
            return this.port;
        }

        public String getBaseDn() {
            return this.baseDn;
        }

        public boolean isNone() {
            return this.none;
        }

        public boolean isLdaps() {
            return this.ldaps;
        }

        public boolean isStartTls() {
            return this.startTls;
        }

        public boolean isSkipCertCheck() {
            return this.skipCertCheck;
        }

        public String getAccessUser() {
            return this.accessUser;
        }

        public String getAccessPassword() {
            return this.accessPassword;
        }

        public String getUserIdentifier() {
            return this.userIdentifier;
        }

        public String getFilter() {
            return this.filter;
        }

        public boolean isEnableLDAP() {
            return this.enableLDAP;
        }

        public void setServerAddress(final String serverAddress) {
            this.serverAddress = serverAddress;
        }

        public void setPort(final Integer port) {
            this.port = port;
        }

        public void setBaseDn(final String baseDn) {
            this.baseDn = baseDn;
        }

        public void setNone(final boolean none) {
            this.none = none;
        }

        public void setLdaps(final boolean ldaps) {
            this.ldaps = ldaps;
        }

        public void setStartTls(final boolean startTls) {
            this.startTls = startTls;
        }

        public void setSkipCertCheck(final boolean skipCertCheck) {
            this.skipCertCheck = skipCertCheck;
        }

        public void setAccessUser(final String accessUser) {
            this.accessUser = accessUser;
        }

        public void setAccessPassword(final String accessPassword) {
            this.accessPassword = accessPassword;
        }

        public void setUserIdentifier(final String userIdentifier) {
            this.userIdentifier = userIdentifier;
        }

        public void setFilter(final String filter) {
            this.filter = filter;
        }

        public void setEnableLDAP(final boolean enableLDAP) {
            this.enableLDAP = enableLDAP;
        }
    }
}
