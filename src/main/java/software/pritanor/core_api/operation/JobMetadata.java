package software.pritanor.core_api.operation;

import java.io.Serializable;

import lombok.Data;

/**
 * When a job started and how long it ran.
 */
@Data
public class JobMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private long startTime;
    private long duration;
}
