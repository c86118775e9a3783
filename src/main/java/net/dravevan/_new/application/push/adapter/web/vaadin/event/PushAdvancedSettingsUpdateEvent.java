package net.dravevan._new.application.push.adapter.web.vaadin.event;

import lombok.Getter;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

/**
 * Push related event used for notifying about Push Advanced Settings update.
 *
 */
@Getter
public class PushAdvancedSettingsUpdateEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 9156019410454697346L;

    /**
     * Unlike the removed and updated preset events, this id is a Long with no null check, so a
     * null id is accepted and printed as null.
     */
    private final Long pushAdvancedSettingsId;

    /**
     * Constructor for {@link PushAdvancedSettingsUpdateEvent}.
     *
     * @param pushAdvancedSettingsId Push Advanced Settings id
     */
    public PushAdvancedSettingsUpdateEvent(Long pushAdvancedSettingsId) {
        this.pushAdvancedSettingsId = pushAdvancedSettingsId;
    }

    @Override
    public String toString() {
        return "PushAdvancedSettingsUpdateEvent{" +
                "pushAdvancedSettingsId=" + pushAdvancedSettingsId +
                '}';
    }
}
