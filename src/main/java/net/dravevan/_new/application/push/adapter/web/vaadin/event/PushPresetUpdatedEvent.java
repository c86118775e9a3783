package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about modification of Push Preset.
 *
 */
@Getter
public final class PushPresetUpdatedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -4605459972415417352L;

    @NonNull
    private final Long pushPresetId;

    /**
     * Constructor for {@link PushPresetUpdatedEvent}.
     *
     * @param pushPresetId Push preset id
     */
    public PushPresetUpdatedEvent(@NonNull Long pushPresetId) {
        this.pushPresetId = pushPresetId;
    }

    @Override
    public String toString() {
        return "PushPresetUpdatedEvent{" +
                "pushPresetId=" + pushPresetId +
                '}';
    }
}
