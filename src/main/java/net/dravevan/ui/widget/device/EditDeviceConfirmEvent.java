/*
 * Carries the result of a device edit: the device entity with its already updated fields, plus the
 * address, description and owner name chosen in the form. EditDevicePopupWidget builds it on Save.
 * It passes a null address when the address is unchanged, a null description when the description
 * is unchanged, and an empty string when the description was cleared.
 */
package net.dravevan.ui.widget.device;

import java.util.EventObject;

import net.dravevan.data.schema.device.DeviceEntity;

public class EditDeviceConfirmEvent extends EventObject {

    private final DeviceEntity device;

    private final String newAddress;

    private final String newDscr;

    private final String ownerName;

    /**
     * Constructs a prototypical Event.
     *
     * @param source The object on which the Event initially occurred.
     */
    EditDeviceConfirmEvent(Object source, final DeviceEntity device, final String newAddress, final String newDscr, final String ownerName) {
        super(source);

        this.device = device;
        this.newAddress = newAddress;
        this.newDscr = newDscr;
        this.ownerName = ownerName;
    }

    public DeviceEntity getDevice() {
        return device;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public String getNewDscr() {
        return newDscr;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
