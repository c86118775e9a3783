package net.dravevan._new.application.push.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.common.lang.Identity;

/**
 * A device in an output group: the group it belongs to, the device, and the address and
 * description it had when the output was collected.
 */
@Getter
@Setter
@NoArgsConstructor
public class OutputGroupDeviceModel {

    private Identity outputGroupReference;
    private Identity deviceReference;
    private String address;
    private String description;

    @Override
    public String toString() {
        return "OutputGroupDeviceModel{" +
                "outputGroupReference=" + outputGroupReference +
                ", deviceReference=" + deviceReference +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
