package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about cloning of Push preset.
 *
 */
@Getter
public class PushPresetClonedEvent extends AbstractDravevanEvent {

    /**
     * Primitive long, so the id can never be null; passing a boxed Long that is null throws
     * NullPointerException on unboxing.
     */
    private final long pushPresetId;

    /**
     * Constructor for {@link PushPresetClonedEvent}.
     *
     * @param pushPresetId ID of cloned {@link PushPreset}
     */
    public PushPresetClonedEvent(long pushPresetId) {
        this.pushPresetId = pushPresetId;
    }

    @Override
    public String toString() {
        return "PushPresetClonedEvent{" +
                "pushPresetId=" + pushPresetId +
                '}';
    }
}
