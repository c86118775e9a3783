/*
 * Single flag telling whether certificates from an external folder are used.
 */
package net.dravevan.ssl;

public interface ExternalCertificatesOption {
    boolean customCertificatesEnabled();
}
