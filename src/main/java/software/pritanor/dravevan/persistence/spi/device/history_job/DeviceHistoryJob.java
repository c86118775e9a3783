/*
 * Immutable record of one job run, linking its type, outcome, info text and error log to a group
 * and a device; Lombok generates getters, equals, hashCode and a builder, and toBuilder copies an
 * instance into a changed version.
 */
package software.pritanor.dravevan.persistence.spi.device.history_job;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Value;

import net.dravevan.data.repository.device.JobType;

import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.system.Group;

@Value
@EqualsAndHashCode
@Builder(toBuilder = true)
public class DeviceHistoryJob {

    /**
     * Each constant must match its field name exactly, so renaming a field without its constant
     * breaks any lookup by name.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_JOB_TYPE = "jobType";
    public static final String FIELD_INFO = "info";
    public static final String FIELD_ERROR_LOG = "errorLog";
    public static final String FIELD_SUCCESSFUL = "successful";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_DEVICE = "device";

    Long id;
    Long createTime;
    JobType jobType;
    String info;
    String errorLog;
    /**
     * Left unset in the builder, this primitive becomes false.
     */
    boolean successful;
    Group group;
    Device device;

}
