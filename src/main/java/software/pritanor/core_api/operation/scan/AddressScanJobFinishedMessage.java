package software.pritanor.core_api.operation.scan;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.JobMessage;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Result of scanning one address.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class AddressScanJobFinishedMessage extends JobMessage {

    private static final long serialVersionUID = 1L;

    private NetworkScanJobResult result;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
