package net.dravevan.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for logging and error texts.
 */
public final class LogUtils {

    /**
     * @return the messages of the exception and of each of its causes, joined with " -> ";
     * a link without a message shows its class name
     */
    public static String getExceptionMessageChain(final Throwable throwable) {
        final List<String> messages = new ArrayList<>();
        Throwable current = throwable;
        while (current != null) {
            messages.add(current.getMessage() == null ? current.getClass().getName() : current.getMessage());
            current = current.getCause();
        }
        return String.join(" -> ", messages);
    }

    private LogUtils() {
    }
}
