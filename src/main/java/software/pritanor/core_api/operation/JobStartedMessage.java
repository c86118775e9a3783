package software.pritanor.core_api.operation;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Sent by a Core when a job starts running.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class JobStartedMessage extends JobMessage {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
