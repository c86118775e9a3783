package software.pritanor.core_api.other.logging;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Asks a Core to change its log level.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class UpdateLogLevelRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private LogLevel level;
}
