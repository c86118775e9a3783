package net.dravevan._new.infrastructure.rest.v2.data.api.diff;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

@Getter
@ToString
@Builder
public class BackupDiffOutDto {

    private DeviceInfoOutDto origDeviceInfo;
    private DeviceInfoOutDto revDeviceInfo;

    @Singular
    private List<LineGroupOutDto> lineGroups;
}
