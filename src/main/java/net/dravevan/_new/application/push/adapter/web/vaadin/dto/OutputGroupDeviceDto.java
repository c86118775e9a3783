package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.Data;

/**
 * A device of an output group as the push screens list it; an unmanaged device is one the output
 * was collected from but that is no longer managed.
 */
@Data
public class OutputGroupDeviceDto {

    private String address;
    private String description;
    private boolean managed;

    @Override
    public String toString() {
        return "OutputGroupDeviceDto{" +
                "address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", managed=" + managed +
                '}';
    }
}
