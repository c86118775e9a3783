package net.dravevan.business.core.specific.operation.push.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.push.PushPresetEntity;

/**
 * Event signalling that a push operation has been requested for execution.
 *
 * @see PushOperationStartedEvent
 * @see PushOperationFinishedEvent
 * @see PushOperationCancelledEvent
 */
@Getter
@RequiredArgsConstructor
public class PushOperationRequestedEvent extends AbstractDravevanEvent {

    @NonNull
    private final PushPresetEntity preset;

    @Override
    public String toString() {
        // Prints only the preset id, not the whole entity. Preset cannot be null here because the
        // generated constructor rejects it.
        return "PushOperationRequestedEvent{pushPresetId = " + preset.getId() + '}';
    }
}
