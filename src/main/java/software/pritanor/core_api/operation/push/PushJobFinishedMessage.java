package software.pritanor.core_api.operation.push;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Result of a push job.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class PushJobFinishedMessage extends JobMessage {

    private static final long serialVersionUID = 1L;

    private PushJobResult result;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
