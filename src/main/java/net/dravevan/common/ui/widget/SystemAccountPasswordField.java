package net.dravevan.common.ui.widget;

import net.dravevan.common.ui.validator.SystemAccountPasswordValidator;

/**
 * A password field for the password of a system account, which is at most 256 characters long
 * (see {@link SystemAccountPasswordValidator}).
 */
public class SystemAccountPasswordField extends PasswordField {

    private static final long serialVersionUID = -4637412745389848950L;

    public SystemAccountPasswordField() {
        super();
        setMaxLength(256);
    }
}
