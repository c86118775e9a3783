package net.dravevan._new.application.push.adapter.web.rest.get_op_result;

import java.util.Set;

import lombok.Data;

/**
 * An output group of a push operation result: the output and the devices that printed it.
 */
@Data
public final class OutputGroupDto {

    private String name;
    private String output;
    private Set<DeviceInfoDto> devices;

    @Override
    public String toString() {
        return "OutputGroupDto{" +
                "name='" + name + '\'' +
                ", devices=" + devices +
                '}';
    }
}
