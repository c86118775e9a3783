package software.pritanor.core_api.other.file;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Asks a Core for its log file.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class GetLogFileRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;
}
