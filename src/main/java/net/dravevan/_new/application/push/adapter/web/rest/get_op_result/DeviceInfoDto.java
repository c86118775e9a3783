package net.dravevan._new.application.push.adapter.web.rest.get_op_result;

import lombok.Data;

/**
 * A device of a push output group as REST v3 returns it.
 */
@Data
public final class DeviceInfoDto {

    private String uuid;
    private String address;
    private String description;

    @Override
    public String toString() {
        return "DeviceInfoDto{" +
                "uuid='" + uuid + '\'' +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
