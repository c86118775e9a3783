package software.pritanor.core_api.operation.cancel;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Asks a Core to cancel all jobs of an operation.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class CancelOperationRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;
}
