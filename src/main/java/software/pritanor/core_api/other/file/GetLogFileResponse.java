package software.pritanor.core_api.other.file;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreResponse;
import software.pritanor.core_api.ResponseProcessor;

/**
 * Log file of a Core, or the error that kept it from being read.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class GetLogFileResponse extends CoreResponse {

    private static final long serialVersionUID = 1L;

    @ToString.Exclude
    private byte[] logFile;
    private String error;

    @Override
    public void process(ResponseProcessor processor) {
        processor.processResponse(this);
    }
}
