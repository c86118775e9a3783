/*
 * Reports a failed accounting save; LocalAAAProvider throws it with only the underlying message.
 */
package software.pritanor.dravevan.common.aaa.spi;

import net.dravevan.DravevanException;

public class AccountingException extends DravevanException {

    private static final long serialVersionUID = 341006287074116855L;

    public AccountingException(String message) {
        super(message);
    }
}
