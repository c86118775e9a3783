package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about removal of Push Preset.
 *
 */
@Getter
public final class PushPresetRemovedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 5579514416409976790L;

    @NonNull
    private final Long pushPresetId;

    /**
     * Constructor for {@link PushPresetRemovedEvent}.
     *
     * @param pushPresetId Push preset id
     */
    public PushPresetRemovedEvent(@NonNull Long pushPresetId) {
        this.pushPresetId = pushPresetId;
    }

    @Override
    public String toString() {
        return "PushPresetRemovedEvent{" +
                "pushPresetId=" + pushPresetId +
                '}';
    }
}
