/*
 * Shared text for masking password segments in certificate file names.
 */
package net.dravevan.ssl.context;

public class ExternalCertificateConstants {

    public static final String END_DELIMITER = ".";
    public static final String FILE_PASSWORD_PLACEHOLDER = "<password>";
}
