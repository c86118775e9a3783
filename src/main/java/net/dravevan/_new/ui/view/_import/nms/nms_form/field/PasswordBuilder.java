/*
 * Builds a full-width password input and binds it to any bean exposing password accessors, so one
 * builder serves several forms. The caption feeds both the label and every validation message; for
 * example, caption "Password" yields "Password is required".
 */
package net.dravevan._new.ui.view._import.nms.nms_form.field;

import com.vaadin.data.BeanValidationBinder;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasPassword;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.PasswordField;
import net.dravevan.ui.validator.EncryptedPasswordValidator;

/**
 * <code>PasswordBuilder</code>
 *
 * Builder class for password field
 *
 * @param <T> must implement {@link HasPassword}
 */
public final class PasswordBuilder<T extends HasPassword> {
    /**
     * Upper bound handed to the encrypted-password validator. The field itself allows one
     * character more.
     */
    private static final int PASSWORD_MAX_LENGTH_CLEARTEXT = 256;

    public PasswordField buildPasswordField(@NonNull final String passwordCaption, @NonNull BeanValidationBinder<T> binder) {

        PasswordField passwordField = new PasswordField(passwordCaption).withMaxLength(PASSWORD_MAX_LENGTH_CLEARTEXT + 1);

        passwordField.withFullWidth();

        // The required check runs before the combined validator. On write the value is trimmed, so
        // " secret " is stored as "secret" while validation saw the spaces.
        binder.forField(passwordField)
                .asRequired(passwordCaption + " is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator(passwordCaption + " cannot be blank"),
                        new EncryptedPasswordValidator(passwordCaption, 1, PASSWORD_MAX_LENGTH_CLEARTEXT)
                ))
                .bind(bi -> bi.getPassword(),
                        (bi, s) -> bi.setPassword(s.trim()));

        return passwordField;
    }
}
