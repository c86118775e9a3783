/*
 * Builds a full-width plain text field for an authentication token and binds it to any bean with
 * token accessors. It reuses the password builder's pair of validators, so the token is checked
 * like a password but shown unmasked.
 */
package net.dravevan._new.ui.view._import.nms.nms_form.field;

import com.vaadin.data.BeanValidationBinder;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasToken;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.ui.validator.EncryptedPasswordValidator;

import org.vaadin.viritin.fields.MTextField;

/**
 * <code>TokenBuilder</code>
 *
 * Builder class for authentication token field
 *
 * @param <T> must implement {@link HasToken}
 */
public final class TokenBuilder<T extends HasToken> {
    private static final int TOKEN_MAX_LENGTH = 256;

    public MTextField buildTokenField(@NonNull String tokenCaption, @NonNull BeanValidationBinder<T> binder) {
        MTextField tokenField = new MTextField(tokenCaption).withFullWidth();
        // One character over TOKEN_MAX_LENGTH, the 256 passed to the validator, so a 257-character
        // entry reaches validation instead of being stopped by the field.
        tokenField.setMaxLength(TOKEN_MAX_LENGTH + 1);

        // The value is trimmed only when it is written to the bean, after the required and
        // combined checks have passed.
        binder.forField(tokenField)
                .asRequired(tokenCaption + " is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator(tokenCaption + " cannot be blank"),
                        new EncryptedPasswordValidator(tokenCaption, 1, TOKEN_MAX_LENGTH)
                ))
                .bind(bi -> bi.getToken(),
                        (bi, s) -> bi.setToken(s.trim()));

        return tokenField;
    }

}
