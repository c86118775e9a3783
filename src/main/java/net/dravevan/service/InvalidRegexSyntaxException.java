/*
 * Domain exception subtype that only passes its message to the parent.
 */
package net.dravevan.service;

import net.dravevan.DravevanException;

public class InvalidRegexSyntaxException extends DravevanException {

    public InvalidRegexSyntaxException(String message) {
        super(message);
    }
}
