package software.pritanor.dravevan.licensing.offline.certificate;

import lombok.NonNull;

/**
 * Interface defining certificate verification API
 */
public interface CertificateVerifier {

    /**
     * Starts certificate verification
     *
     * @param file to verify
     * @throws CertificateVerificationException when verification fails
     */
    void verify(@NonNull String file) throws CertificateVerificationException;

}
