/*
 * Builder-built holder of two device entities and a grouped diff result, read through generated
 * getters.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import net.dravevan.business.diff.legacy.GroupedDiffResult;
import net.dravevan.data.schema.device.DeviceEntity;

@Getter
@ToString
@Builder
public class DiffResult {

    private DeviceEntity origDevice;
    private DeviceEntity revDevice;
    private GroupedDiffResult diffResult;
}
