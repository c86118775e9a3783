package net.dravevan.core.cli.login;

import java.io.IOException;

/**
 * The device refused the credential, or the login did not reach a prompt.
 */
public class CliAuthenticationException extends IOException {

    private static final long serialVersionUID = 1L;

    public CliAuthenticationException(String message) {
        super(message);
    }
}
