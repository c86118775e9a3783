/*
 * Accepts a channel name only if it starts with @ or # and has at least one more character after
 * it.
 */
package net.dravevan.ui.validator;

import com.vaadin.data.validator.RegexpValidator;

public class SlackChannelValidator extends RegexpValidator {
    private static final long serialVersionUID = 8491616949356825627L;

    private static final String REGEX = "^[@#].+";
    private static final String ERROR_MESSAGE = "Incorrect channel format";


    public SlackChannelValidator() {
        super(ERROR_MESSAGE, REGEX);
    }
}
