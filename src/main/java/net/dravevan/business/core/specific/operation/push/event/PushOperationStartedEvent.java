/*
 * Carries a started push operation and the preset that configured its jobs, as an event marked to
 * ignore user info; Lombok's generated constructor rejects a null for either value.
 */
package net.dravevan.business.core.specific.operation.push.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.push.PushPresetEntity;

/**
 * Event signalling that a push operation has started.
 *
 * @see PushOperationCancelledEvent
 * @see PushOperationFinishedEvent
 */
@Getter
@ToString
@RequiredArgsConstructor
public class PushOperationStartedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 1701350307285341410L;

    @NonNull
    private final PushOperation operation;

    @NonNull
    private final PushPresetEntity preset;

    {
        // Set in an instance initializer, so each instance gets the flag without the generated
        // constructor needing it.
        this.setIgnoreUserInfo(true);
    }
}
