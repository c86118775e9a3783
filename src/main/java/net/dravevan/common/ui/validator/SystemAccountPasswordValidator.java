package net.dravevan.common.ui.validator;

/**
 * The password rule for system accounts, the same as {@link PasswordValidator}.
 */
public class SystemAccountPasswordValidator extends PasswordValidator {

    private static final long serialVersionUID = 8346090307151282036L;
}
