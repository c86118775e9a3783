package net.dravevan.core.cli.exceptions;

import java.io.IOException;

/**
 * Output of a command went past the paging security limit.
 */
public class PagingLimitReachedException extends IOException {

    private static final long serialVersionUID = 1L;

    public PagingLimitReachedException(String message) {
        super(message);
    }
}
