/*
 * Maps a sender type to the validator for its recipient string, through a single enum instance.
 * SLACK gets a channel validator, EMAIL an address validator, and any other type is logged and
 * rejected with IllegalStateException.
 */
package net.dravevan.ui.widget.sender;

import com.vaadin.data.Validator;

import lombok.NonNull;

import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.ui.validator.EmailAddressValidator;
import net.dravevan.ui.validator.SlackChannelValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

enum SenderRecipientValidatorFactory {
    INSTANCE;

    private static final Logger log = LoggerFactory.getLogger(SenderRecipientValidatorFactory.class);

    Validator<String> getValidator(@NonNull SenderType senderType) {
        switch (senderType) {
            case SLACK:
                return new SlackChannelValidator();
            case EMAIL:
                return new EmailAddressValidator();
            // Any type without a case above ends here; NotificationSenderStatusLayout calls this
            // for every row, so such a type cannot be shown.
            default:
                final String message = "No recipient validator for " + senderType.getName() + " sender";

                log.error(message);
                throw new IllegalStateException(message);
        }
    }
}
