/*
 * Mutable bean holding the raw device address text and the target zone for an address-list import.
 * It has plain getters and setters, and toString prints both values under the labels "devices" and
 * "zone".
 */
package net.dravevan._new.ui.view._import.basic;

import net.dravevan.data.schema.zone.ZoneEntity;

/**
 * Bean holding the device address list input and the target zone.
 */
class AddressListBean {

    /**
     * Raw input text, null until set. Nothing here parses or checks it.
     */
    private String devicesInput;
    private ZoneEntity zone;

    @Override
    public String toString() {
        return "AddressListBean{" +
                "devices='" + devicesInput + '\'' +
                ", zone=" + zone +
                '}';
    }

    public String getDevicesInput() {
        return devicesInput;
    }

    public ZoneEntity getZone() {
        return zone;
    }

    public void setDevicesInput(final String devicesInput) {
        this.devicesInput = devicesInput;
    }

    public void setZone(final ZoneEntity zone) {
        this.zone = zone;
    }
}
