package net.dravevan.business.core.specific.event;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Published with the set of devices whose device state changed.
 */
@Getter
@ToString
public final class DeviceStateChangedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -2436386237928223531L;

    /**
     * A set of Devices that had their device state changed.
     */
    @NonNull
    private final Set<DeviceEntity> devices;

    /**
     * Creates a new {@link DeviceStateChangedEvent}
     *
     * @param devices a set of Devices that had their device state changed.
     */
    public DeviceStateChangedEvent(@NonNull final Set<DeviceEntity> devices) {
        this.devices = devices;
        // Sets the base-class flags so user info is ignored and the push does not wait for
        // transaction sync.
        setIgnoreUserInfo(true);
        setTxSyncBeforePush(false);
    }
}
