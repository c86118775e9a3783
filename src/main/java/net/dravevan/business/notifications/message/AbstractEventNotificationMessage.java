package net.dravevan.business.notifications.message;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * Base class implementation for all Notification messages that hold AbstractDravevanEvent instance.
 *
 * @see AbstractDravevanEvent
 * @see AbstractNotificationMessage
 */
public abstract class AbstractEventNotificationMessage<T extends AbstractDravevanEvent> extends AbstractNotificationMessage
        implements NotificationMessage {

    /**
     * Event this notification message is about.
     */
    @Getter
    private final T event;

    /**
     * Constructor.
     *
     * @param formatOptions Format options for the notification.
     * @param lineSeparator Separator to separate lines in the notification.
     * @param fqdn          Fully qualified domain name of the Dravevan server.
     * @param event         Event this message is about.
     */
    protected AbstractEventNotificationMessage(@NonNull final NotificationFormatOptions formatOptions, @NonNull final String lineSeparator,
                                               @NonNull final FQDN fqdn, @NonNull final T event) {
        // Lombok places its null checks after this super call, so the base constructor receives
        // the arguments before the event is checked here.
        super(formatOptions, lineSeparator, fqdn);

        // The event is set once and cannot be null after construction. The getter returns it typed
        // as T.
        this.event = event;
    }
}
