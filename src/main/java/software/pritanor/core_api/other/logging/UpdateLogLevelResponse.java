package software.pritanor.core_api.other.logging;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Log level of a Core after an update request, with the error if the update failed.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class UpdateLogLevelResponse extends CoreResponse {

    private static final long serialVersionUID = 1L;

    private LogLevel currentLogLevel;
    private String error;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
