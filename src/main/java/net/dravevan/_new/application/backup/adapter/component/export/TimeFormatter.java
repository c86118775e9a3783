/*
 * Formats an epoch-millisecond time with a SimpleDateFormat pattern in the US locale and the JVM's
 * default time zone, creating a fresh formatter on each call so no formatter instance is shared.
 */
package net.dravevan._new.application.backup.adapter.component.export;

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
