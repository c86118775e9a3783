package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about creation of Push Preset.
 *
 */
@Getter
public final class PushPresetCreatedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 2733017745576511229L;

    /**
     * Stored as a primitive long, so it is never null, while the removed and updated events hold a
     * checked Long.
     */
    private final long pushPresetId;

    /**
     * Constructor for {@link PushPresetCreatedEvent}.
     *
     * @param pushPresetId Push preset id
     */
    public PushPresetCreatedEvent(long pushPresetId) {
        this.pushPresetId = pushPresetId;
    }

    @Override
    public String toString() {
        return "PushPresetCreatedEvent{" +
                "pushPresetId=" + pushPresetId +
                '}';
    }
}
