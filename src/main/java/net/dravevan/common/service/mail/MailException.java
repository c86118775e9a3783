package net.dravevan.common.service.mail;

/**
 * A mail message could not be sent, or the mail server could not be reached.
 */
public class MailException extends Exception {

    private static final long serialVersionUID = -2216178839547129465L;

    public MailException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
