package net.dravevan._new.infrastructure.rest.v2.data.api;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import net.dravevan._new.infrastructure.rest.v2.data.DeviceConnection;
import net.dravevan.data.schema.device.DeviceJobStatus;

@Getter
@ToString
@Builder
public class DeviceOutDto {

    private Long id;
    private Long createTime;
    private String address;
    private String description;
    private String vendor;
    private String type;
    private String model;
    private DeviceJobStatus lastJobStatus;
    private ScheduleOutDto schedule;

    @Singular
    private List<DeviceConnection> connections;
}
