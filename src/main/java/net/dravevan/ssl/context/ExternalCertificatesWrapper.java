/*
 * Groups certificates and reports which of them loaded or failed, as counts or as brace-wrapped,
 * comma-separated lists of masked file names.
 */
package net.dravevan.ssl.context;

import java.util.Collection;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
public class ExternalCertificatesWrapper {

    @NonNull
    private final Collection<ExternalCertificate> customCerts;

    public boolean isEmpty() {
        return customCerts.isEmpty();
    }

    public String notLoadedCerts(String passwordDelimiter) {
        // A certificate counts as failed when it has no trust manager or has a stored exception;
        // with no matches the result is "{}".
        return customCerts.stream()
                .filter(c -> c.getTrustManager() == null || c.getCustomCertificateException() != null)
                .map((c) -> c.getFilenameWithoutPassword(passwordDelimiter))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    public long notLoadedCertsCount() {
        return customCerts.stream()
                .filter(c -> c.getTrustManager() == null || c.getCustomCertificateException() != null)
                .count();
    }

    public String loadedCerts(String passwordDelimiter) {
        return customCerts.stream()
                .filter(c -> c.getTrustManager() != null || c.getCustomCertificateException() == null)
                .map((c) -> c.getFilenameWithoutPassword(passwordDelimiter))
                .collect(Collectors.joining(", ", "{", "}"));
    }

    public long loadedCertsCount() {
        return customCerts.stream()
                .filter(c -> c.getTrustManager() != null || c.getCustomCertificateException() == null)
                .count();
    }

    @Override
    public String toString() {
        return customCerts.stream().map((c) -> c.getPath().toString()).collect(Collectors.joining(", ", "{", "}"));
    }
}
