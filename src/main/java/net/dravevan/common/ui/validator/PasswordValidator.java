package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.StringLengthValidator;

/**
 * A password may hold any characters and is 1 to 256 characters long, the length an account's
 * password column takes.
 */
public class PasswordValidator extends StringLengthValidator {

    private static final long serialVersionUID = -1919874346212009014L;

    public PasswordValidator() {
        super("Password can consist of any characters and it has to be 1~256 characters long", 1, 256);
    }
}
