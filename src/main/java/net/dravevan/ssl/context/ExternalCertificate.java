/*
 * Loads trust material from one certificate file, PEM/CRT or PKCS#12 by path suffix, once in the
 * constructor. It keeps either a trust manager or the GenericSecurityException that stopped
 * loading. getFilenameWithoutPassword gives a display name whose password segment is replaced by a
 * placeholder.
 */
package net.dravevan.ssl.context;

import static net.dravevan.ssl.context.ExternalCertificateConstants.END_DELIMITER;
import static net.dravevan.ssl.context.ExternalCertificateConstants.FILE_PASSWORD_PLACEHOLDER;

import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.X509ExtendedTrustManager;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import nl.altindag.ssl.exception.GenericSecurityException;
import nl.altindag.ssl.util.KeyStoreUtils;
import nl.altindag.ssl.util.PemUtils;
import nl.altindag.ssl.util.TrustManagerUtils;

@Getter
@EqualsAndHashCode
public class ExternalCertificate {

    @NonNull
    private final Path path;
    private final String password;
    private X509ExtendedTrustManager trustManager;
    private GenericSecurityException customCertificateException;

    public ExternalCertificate(@NonNull Path path, String password) {
        this.path = path;
        this.password = password;
        try {
            this.trustManager = loadTrustMaterial();
            // A trust manager with no accepted issuers counts as a failure; which message is used
            // depends only on whether a password was given.
            if (trustManager.getAcceptedIssuers().length < 1) {
                if (password == null)
                    throw new GenericSecurityException("Loaded certificate: " + path + " is protected by password");
                else
                    throw new GenericSecurityException("Loaded certificate: " + path + " is empty");
            }
            this.customCertificateException = null;
        } catch (GenericSecurityException e) {
            // Once the constructor finishes, trustManager is null exactly when an exception is
            // stored.
            this.trustManager = null;
            this.customCertificateException = e;
        }
    }

    public String getFilenameWithoutPassword(String passwordDelimiter) {
        if (password != null) {
            int endIndex = path.toString().lastIndexOf(END_DELIMITER);
            // With delimiter "_", "certs/store_secret.p12" gives "certs/store_<password>.p12". The
            // extension is kept only when the last dot comes after the last delimiter. If the
            // delimiter is absent, the result is just the placeholder plus the extension.
            String fileSuffix = endIndex > path.toString().lastIndexOf(passwordDelimiter) ? path.toString().substring(endIndex) : "";
            return path.toString().substring(0, path.toString().lastIndexOf(passwordDelimiter) + 1)
                    + FILE_PASSWORD_PLACEHOLDER + fileSuffix;
        } else {
            return path.toString();
        }
    }

    private X509ExtendedTrustManager loadTrustMaterial() {
        // "pem" and "crt" match without a dot, ".p12" with one; any other ending becomes the
        // stored exception.
        if (path.toString().endsWith("pem") || path.toString().endsWith("crt")) {
            return PemUtils.loadTrustMaterial(path);
        } else if (path.toString().endsWith(".p12")) {
            KeyStore keyStore = KeyStoreUtils.loadKeyStore(
                    path,
                    password == null ? null : password.toCharArray(),
                    KeyStore.getDefaultType()
            );
            return TrustManagerUtils.createTrustManager(keyStore);
        } else {
            throw new GenericSecurityException("Invalid certificate suffix");
        }
    }
}
