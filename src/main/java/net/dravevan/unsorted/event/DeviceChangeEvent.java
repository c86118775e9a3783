package net.dravevan.unsorted.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Reports that one device has changed; views refresh its row.
 */
@Getter
@ToString
public class DeviceChangeEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 6235046781170453306L;

    private final DeviceEntity device;

    public DeviceChangeEvent(@NonNull DeviceEntity device) {
        this.device = device;
    }
}
