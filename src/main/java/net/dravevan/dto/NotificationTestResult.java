package net.dravevan.dto;

import lombok.Getter;
import lombok.ToString;

/**
 * Outcome of a notification settings test: the no-argument form is a success, the other one a failure with its
 * error message.
 */
@Getter
@ToString
public class NotificationTestResult {

    private final boolean success;
    private final String errorMessage;

    public NotificationTestResult() {
        this.success = true;
        this.errorMessage = null;
    }

    public NotificationTestResult(final String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }
}
