/*
 * Shows a single license input with a confirm button, and hands the trimmed, validated value to
 * one registered confirm listener. build() must run before the form can be used. It clears the
 * layout and, depending on the role, builds an editable form with click and Enter handlers, a
 * read-only form with a disabled button, or only a no-permission notice. When the
 * offline-licensing Spring profile is active, the input is treated as a file path; otherwise it is
 * treated as a license key, and each mode has its own caption and validator. NewLicenseKeyEvent
 * and setLicenseKey replace the shown value after build.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.event.FocusShortcut;
import com.vaadin.event.ShortcutAction;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;

import java.util.EventObject;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.validator.LicenseKeyValidator;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.unsorted.event.NewLicenseKeyEvent;

import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class LicenseSettingsWidget extends AbstractWidget
        implements HasConfirmListener<LicenseSettingsWidget.ConfirmEvent>, Button.ClickListener, EventListener<NewLicenseKeyEvent> {
    private static final long serialVersionUID = 9175150353378767488L;

    /**
     * Caption and alignment are read only when buildLicenseKeyForm runs, so their setters must be
     * called before build() to have any effect.
     */
    private String confirmBtnCaption;
    private Alignment confirmBtnAlignment;
    private MButton confirmBtn;
    private BeanValidationBinder<LicenseKeyDto> binder;
    private MTextField licenseKeyArea;
    /**
     * Must be set before the user confirms, since onUserConfirmation calls it without checking it
     * first.
     */
    private ConfirmListener<ConfirmEvent> confirmListener;

    private final String licenseKey;
    private final Environment environment;

    public LicenseSettingsWidget(Role role, String licenseKey, Environment environment) {
        super(role);
        this.confirmBtnCaption = "Confirm";
        this.confirmBtnAlignment = Alignment.MIDDLE_LEFT;
        this.withMargin(false);
        this.licenseKey = licenseKey;
        this.environment = environment;
    }

    @Override
    public void build() {
        // Clearing first means that calling build() again replaces the form instead of adding a
        // second one beside it.
        removeAllComponents();
        switch (getRole()) {
            case ADMINISTRATOR:
                buildLicenseKeyForm();
                bindLicenseKeyFormListeners();
                break;
            case OPERATOR:
                buildLicenseKeyForm();
                disableLicenseKeyForm();
                break;
            // In this branch licenseKeyArea, confirmBtn and binder stay unset, so focus,
            // setLicenseKey and onEvent must not be called on a read-only widget.
            case READ_ONLY:
                add(noPermission());
                break;
            // Any role other than the three handled above stops the build with an exception
            // instead of showing a form.
            default:
                throw new IllegalStateException("Unsupported role = " + getRole().toString());
        }
    }

    private void buildLicenseKeyForm() {
        final String licenseKeyAreaCaption;
        final String requiredMessage;
        final Validator<String> validator;
        // The profile check chooses caption, required message and validator together. For a path,
        // the not-blank and 0 to 255 length validators are joined through OrValidator.
        if (environment.acceptsProfiles(Profiles.of("offline-licensing"))) {
            licenseKeyAreaCaption = "Path to licensing file";
            requiredMessage = "Licensing file  is required!";
            validator = new OrValidator<>(new NotBlankStringValidator("License file path invalid format!"), new StringLengthValidator("License file path invalid format!", 0, 255));
        } else {
            licenseKeyAreaCaption = "License key";
            requiredMessage = "License key is required!";
            validator = new LicenseKeyValidator("License key invalid format!");
        }
        licenseKeyArea = new MTextField(licenseKeyAreaCaption).withFullWidth();
        licenseKeyArea.setMaxLength(255);
        // EAGER sends value changes to the server while the user types, so validation state
        // follows each edit rather than waiting for blur.
        licenseKeyArea.setValueChangeMode(ValueChangeMode.EAGER);
        binder = new BeanValidationBinder<>(LicenseKeyDto.class);
        // asRequired comes before the custom validator in the chain, so an empty value reports
        // requiredMessage rather than a format error.
        binder.forField(licenseKeyArea).asRequired(requiredMessage).withValidator(validator).bind(LicenseKeyDto::getLicenseKey, LicenseKeyDto::setLicenseKey);

        confirmBtn = new MButton(confirmBtnCaption);
        this.withFullHeight();
        this.withFullHeight();
        add(licenseKeyArea);
        add(confirmBtn, confirmBtnAlignment);
        this.withStyleName("license-settings-container");
        // Setting the bean last fills the field with the key given to the constructor, and from
        // then on the binder writes edits back into that DTO.
        binder.setBean(new LicenseKeyDto(licenseKey));
    }

    private void disableLicenseKeyForm() {
        licenseKeyArea.setReadOnly(true);
        confirmBtn.setEnabled(false);
    }

    private void bindLicenseKeyFormListeners() {
        confirmBtn.withListener(this);
        // FocusShortcut on its own would only focus the button on Enter; overriding handleAction
        // makes Enter run the same confirmation as a click.
        confirmBtn.addShortcutListener(new FocusShortcut(confirmBtn, ShortcutAction.KeyCode.ENTER) {
            private static final long serialVersionUID = 7628879036875524456L;

            @Override
            public void handleAction(Object sender, Object target) {
                onUserConfirmation();
            }

        });
    }

    public void focus() {
        licenseKeyArea.focus();
    }

    public void setConfirmButtonCaption(String caption) {
        this.confirmBtnCaption = caption;
    }

    public void setConfirmButtonAlignment(Alignment alignment) {
        this.confirmBtnAlignment = alignment;
    }

    /**
     * Stores a single listener, replacing any earlier one rather than adding to a list.
     */
    @Override
    public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Writing the field also updates the bound DTO through the binder, so the next confirmation
     * sends this key.
     */
    public void setLicenseKey(String licenseKey) {
        licenseKeyArea.setValue(licenseKey);
    }

    @Override
    public void buttonClick(Button.ClickEvent event) {
        onUserConfirmation();
    }

    private void onUserConfirmation() {
        // On failed validation the binder marks the field, focus returns to it, and no event is
        // sent.
        if (!binder.validate().isOk()) {
            licenseKeyArea.focus();
            return;
        }

        // Surrounding whitespace is removed before sending, so a value typed as "  ABC-123 "
        // arrives as "ABC-123".
        this.confirmListener.onConfirm(new ConfirmEvent(this, binder.getBean().getLicenseKey().trim()));
    }

    @Override
    public void onEvent(NewLicenseKeyEvent event) {
        // Replacing the bean makes the binder load the new key into the field, discarding any
        // unconfirmed edit.
        binder.setBean(new LicenseKeyDto(event.getLicenseKey()));
    }

    @Getter
    public static class ConfirmEvent extends EventObject {
        private final String licenseKey;

        ConfirmEvent(Object source, String licenseKey) {
            super(source);
            this.licenseKey = licenseKey;
        }
    }

    @Getter
    @Setter
    @AllArgsConstructor
    public static class LicenseKeyDto {
        private String licenseKey;
    }

}
