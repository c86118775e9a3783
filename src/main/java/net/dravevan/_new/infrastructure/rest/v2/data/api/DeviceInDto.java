package net.dravevan._new.infrastructure.rest.v2.data.api;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Device data of a create or update request; the id of an update comes from the path.
 */
@Getter
@Setter
@ToString
public class DeviceInDto {

    private Long id;
    private String address;
    private String description;
    private Long scheduleId;
}
