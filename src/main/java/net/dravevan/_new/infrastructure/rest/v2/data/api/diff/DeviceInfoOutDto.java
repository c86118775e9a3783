package net.dravevan._new.infrastructure.rest.v2.data.api.diff;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.data.schema.device.DeviceJobStatus;

@Getter
@ToString
@Builder
public class DeviceInfoOutDto {

    private Long id;
    private Long createTime;
    private String address;
    private String description;
    private String vendor;
    private String type;
    private String model;
    private DeviceJobStatus lastJobStatus;
}
