/*
 * Builds the full-width "Username" text field and binds it to any bean with username accessors.
 * The caption and every message are fixed, unlike the password and token builders, which take a
 * caption.
 */
package net.dravevan._new.ui.view._import.nms.nms_form.field;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.validator.StringLengthValidator;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasUsername;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;

import org.vaadin.viritin.fields.MTextField;

/**
 * <code>UsernameBuilder</code>
 *
 * Builder class for username field
 *
 * @param <T> must implement {@link HasUsername}
 */
public final class UsernameBuilder<T extends HasUsername> {
    private static final int USERNAME_MAX_LENGTH = 255;

    public MTextField buildUsernameField(@NonNull BeanValidationBinder<T> binder) {
        MTextField usernameField = new MTextField("Username").withFullWidth();
        // The field allows 256 characters, one above USERNAME_MAX_LENGTH, which is the upper bound
        // given to StringLengthValidator with a lower bound of 1.
        usernameField.setMaxLength(USERNAME_MAX_LENGTH + 1);

        // The setter trims on write, so " admin " is stored as "admin".
        binder.forField(usernameField)
                .asRequired("Username is required")
                .withValidator(new OrValidator<>(
                        new NotBlankStringValidator("Username cannot be blank"),
                        new StringLengthValidator("Username can consist of any characters and it has to be 1~255 long",
                                1, USERNAME_MAX_LENGTH
                        )
                ))
                .bind(bi -> bi.getUsername(),
                        (bi, s) -> bi.setUsername(s.trim()));

        return usernameField;
    }
}
