package net.dravevan.common.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

/**
 * A username consists of letters, digits and the characters {@code ._-@}, and is 2 to 256
 * characters long.
 */
public class UsernameValidator extends RegexpValidator {

    private static final long serialVersionUID = 2005604929606373536L;

    public UsernameValidator(String errorMessage) {
        super(errorMessage, "[\\p{L}\\p{N}._\\-@]{2,256}");
    }
}
