package software.pritanor.dravevan.licensing.offline.certificate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Exception used whenever certificate verification fails
 */
@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor
public class CertificateVerificationException extends Exception {

    /**
     * License key verification failure error type
     */
    @NonNull
    private final ECommonErrorType errorType;

}
