/*
 * Signals external certificate failures, tagged with the EXT_CERTIFICATE_ERROR error code.
 */
package net.dravevan.ssl.context;

import net.dravevan.DravevanException;
import net.dravevan.unsorted.ErrorCode;

public final class SslCertificateException extends DravevanException {

    public SslCertificateException(String s) {
        super(s, ErrorCode.EXT_CERTIFICATE_ERROR);
    }
}
