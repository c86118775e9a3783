/*
 * Formats an epoch-millisecond time with a caller-given SimpleDateFormat pattern in the US locale,
 * creating a new formatter on each call so no formatter state is shared between calls.
 */
package net.dravevan._new.application.backup.use_case._internal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lombok.NonNull;

public class TimeFormatter {

    public String formatTime(@NonNull String format, @NonNull Long time) {
        DateFormat df = new SimpleDateFormat(format, Locale.US);
        return df.format(new Date(time));
    }
}
