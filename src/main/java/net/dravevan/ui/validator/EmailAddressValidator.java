/*
 * Checks that a field value is a valid email address, using Vaadin's built-in email check with a
 * fixed error message.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.EmailValidator;

public class EmailAddressValidator extends EmailValidator {

    private static final long serialVersionUID = -6522292347796401857L;
    private static final String ERROR_MESSAGE = "Incorrect email address format";

    public EmailAddressValidator() {
        super(ERROR_MESSAGE);
    }
}
