package net.dravevan.business.core.specific.operation.push.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * Event signalling that a push operation has been cancelled.
 *
 * @see PushOperationStartedEvent
 * @see PushOperationFinishedEvent
 */
@ToString
@RequiredArgsConstructor
public class PushOperationCancelledEvent extends AbstractDravevanEvent {

    @Getter
    @NonNull
    private final PushOperation pushOperation;

    {
        // This instance initializer runs on every construction, so every cancel event is marked to
        // ignore user info.
        this.setIgnoreUserInfo(true);
    }
}
