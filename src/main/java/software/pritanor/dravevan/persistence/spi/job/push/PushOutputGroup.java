/*
 * Immutable entity for a named group of push devices that share one result, meaning the same
 * output bytes and error. Lombok generates getters, equals, hashCode and toString, and toBuilder
 * lets callers copy a group while changing selected fields.
 */
package software.pritanor.dravevan.persistence.spi.job.push;

import java.util.Set;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldNameConstants;

import software.pritanor.core_api.operation.push.PushError;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDevice;

/**
 * Entity holding group of push devices, that has same result
 *
 */
@FieldNameConstants
@ToString
@EqualsAndHashCode
@Getter
@Builder(toBuilder = true)
public final class PushOutputGroup {

    private final Long id;
    private final Long createTime;
    private final String name;
    /**
     * Raw output bytes; the Lombok-generated equals and hashCode compare this array by content.
     */
    private final byte[] output;
    private final PushError error;
    private final PushPreset pushPreset;
    private final Set<OutputGroupDevice> outputGroupDevices;
    /**
     * A plain int that defaults to zero when the builder does not set it; nothing here ties it to
     * the size of outputGroupDevices.
     */
    private final int devicesCount;
}
