package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about changes to {@link PushTargetModel}.
 *
 */
@Getter
public final class PushTargetsChangedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -8862575481794283964L;

    /**
     * A null id is rejected by Lombok's generated check in the constructor.
     */
    @NonNull
    private final Long pushPresetId;

    /**
     * Constructor for {@link PushTargetsChangedEvent}.
     *
     * @param pushPresetId    Push Preset ID
     */
    public PushTargetsChangedEvent(@NonNull Long pushPresetId) {
        this.pushPresetId = pushPresetId;
    }

    @Override
    public String toString() {
        // Unlike the sibling events, this includes the inherited createTime, so two events for the
        // same preset print differently.
        return "PushTargetsChangedEvent{" +
                "createTime=" + createTime +
                ", pushPresetId=" + pushPresetId +
                '}';
    }
}
