package net.dravevan._new;

import net.dravevan.common.lang.Messages;

/**
 * Texts for requests that cannot be read. toString returns the text.
 */
public enum RequestErrorMessages implements Messages {

    HTTP_MESSAGE_NOT_READABLE_EXCEPTION_MESSAGE("Request body is missing or malformed");

    private final String text;

    RequestErrorMessages(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
