package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about cloning of Push preset with new Output group.
 *
 */
@Getter
public class PushPresetClonedWithOutputGroupEvent extends AbstractDravevanEvent {

    /**
     * Primitive long, so never null; listeners tell this apart from PushPresetClonedEvent only by
     * event type, since both carry just the id.
     */
    private final long pushPresetId;

    /**
     * Constructor for {@link PushPresetClonedWithOutputGroupEvent}.
     *
     * @param pushPresetId ID of cloned {@link PushPreset} with Output group
     */
    public PushPresetClonedWithOutputGroupEvent(long pushPresetId) {
        this.pushPresetId = pushPresetId;
    }

    @Override
    public String toString() {
        return "PushPresetClonedWithOutputGroupEvent{" +
                "pushPresetId=" + pushPresetId +
                '}';
    }
}
