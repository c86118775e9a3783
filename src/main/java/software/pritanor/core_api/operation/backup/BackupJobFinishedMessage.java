package software.pritanor.core_api.operation.backup;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Result of a backup job.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class BackupJobFinishedMessage extends JobMessage {

    private static final long serialVersionUID = 1L;

    private BackupJobResult result;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
