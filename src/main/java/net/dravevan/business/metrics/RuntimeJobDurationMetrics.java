/*
 * Holds the minimum, average and maximum job durations and reports them in seconds by dividing by
 * 1000 with integer division.
 */
package net.dravevan.business.metrics;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@ToString
@EqualsAndHashCode
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class RuntimeJobDurationMetrics {

    // Sentinel min/max values, reported as 0 seconds until real durations are recorded
    public static final RuntimeJobDurationMetrics INITIAL = new RuntimeJobDurationMetrics(
            Integer.MAX_VALUE, 0, Integer.MIN_VALUE);

    @Getter
    long min;
    /**
     * There is no getter for this field, so it is read only through getAvgSec.
     */
    long avg;
    @Getter
    long max;

    public long getMinSec(){
        // The sentinel reads as 0. Otherwise the result is truncated, so a min of 4500 gives 4.
        return min == Integer.MAX_VALUE ? 0 : min / 1000;
    }

    public long getAvgSec(){
        return avg / 1000;
    }

    public long getMaxSec(){
        // The unset sentinel also reads as 0 here, so a max of 999 and no data both give 0.
        return max == Integer.MIN_VALUE ? 0 : max / 1000;
    }
}
