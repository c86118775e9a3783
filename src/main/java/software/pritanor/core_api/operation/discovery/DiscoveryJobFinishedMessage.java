package software.pritanor.core_api.operation.discovery;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Result of a discovery job.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class DiscoveryJobFinishedMessage extends JobMessage {

    private static final long serialVersionUID = 1L;

    private DiscoveryJobResult result;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
