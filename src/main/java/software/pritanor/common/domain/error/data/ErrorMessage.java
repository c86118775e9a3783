package software.pritanor.common.domain.error.data;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import software.pritanor.dravevan.licensing.offline.certificate.ECommonErrorType;

/**
 * The error of a failed {@link software.pritanor.common.domain.error.operation.OperationResult}.
 */
@Getter
@ToString
@AllArgsConstructor(staticName = "of", access = AccessLevel.PUBLIC)
public class ErrorMessage implements Serializable {

    private static final long serialVersionUID = 3523185092126853614L;

    private final ECommonErrorType errorType;
}
