/*
 * Formats a number of seconds as day, hour, min and sec text for display, taking off each larger
 * unit before the next one is computed.
 */
package net.dravevan.ui.converter;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

import java.util.concurrent.TimeUnit;

public class TimeRangeConverter implements Converter<String, Long> {

    private static final long serialVersionUID = 3218094854947638502L;

    @Override
    public Result<Long> convertToModel(String s, ValueContext valueContext) {
        return null;
    }

    @Override
    public String convertToPresentation(Long seconds, ValueContext valueContext) {
        // Null, zero and negative durations show a dashed placeholder instead of a time.
        if (seconds == null || seconds <= 0) {
            return "- - - - -";
        }

        StringBuilder builder = new StringBuilder();

       long valueToReduce;
       // Zero units are written only after a larger unit has been written, so 3600 gives "1 hour,
       // 0 min, 0 sec" while 65 gives "1 min, 5 secs".
       boolean written = addToBuilder(builder, (valueToReduce = TimeUnit.SECONDS.toDays(seconds)), "day", false, true);
       seconds = seconds - TimeUnit.SECONDS.convert(valueToReduce, TimeUnit.DAYS);
       written = addToBuilder(builder, (valueToReduce = TimeUnit.SECONDS.toHours(seconds)), "hour", written, true);
       seconds = seconds - TimeUnit.SECONDS.convert(valueToReduce, TimeUnit.HOURS);
       addToBuilder(builder, (valueToReduce = TimeUnit.SECONDS.toMinutes(seconds)), "min", written, true);
       seconds = seconds - TimeUnit.SECONDS.convert(valueToReduce, TimeUnit.MINUTES);
       // Seconds are always written, even when 0, and end without a trailing separator.
       addToBuilder(builder, (TimeUnit.SECONDS.toSeconds(seconds)), "sec", true, false);

        return builder.toString();
    }

    private boolean addToBuilder(StringBuilder builder, long duration, String type, boolean shouldWriteZero, boolean notLast) {
        boolean written = false;

        // A zero that is allowed and a value of one take the singular unit name; larger values add
        // "s".
        if ((duration == 0 && shouldWriteZero) || duration == 1) {
            builder.append(duration).append(" ").append(type);
            written = true;
        } else if (duration > 1) {
            builder.append(duration).append(" ").append(type).append("s");
            written = true;
        }

        if (notLast && written) {
            builder.append(", ");
        }

        return written;
    }
}
