package net.dravevan.data;

import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;

import net.redhogs.cronparser.Options;
import net.redhogs.cronparser.format.CronExpressionFormatter;
import net.dravevan.unsorted.ConversionException;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.quartz.CronExpression;

public class ScheduleRepresentationConverter {

    private static ScheduleRepresentationConverter INSTANCE = null;

    /**
     * The instance is created lazily on the first call, and all later callers share it.
     */
    public static ScheduleRepresentationConverter getInstance() {
        if (Objects.isNull(INSTANCE)) {
            INSTANCE = new ScheduleRepresentationConverter();
        }

        return INSTANCE;
    }

    /**
     * Get the {@link String} representation that is more readable than cron expression
     * @param cronExpression expression to get representation for, must be a valid cron expression
     * @return more readable {@link String} representation of cron expression
     * @throws ConversionException in case that convertion from cron expression to pretty format fails
     */
    public String cronExpressionAsPrettyString(@NonNull String cronExpression) throws ConversionException {
        try {
            // verbose, 24-hour output with one-based day of week
            Options options = new Options();
            options.setVerbose(true);
            options.setTwentyFourHourTime(true);
            options.setZeroBasedDayOfWeek(false);

            // The expression is normalized first, so 5-field input and input with a trailing '*'
            // year both parse as Quartz fields, which start with seconds.
            CronExpression expression = new CronExpression(adjustCronExpressionFormat(cronExpression));
            return new CronExpressionFormatter(options).print(expression, Locale.US);


        } catch (ParseException e) {
            // Callers only ever see ConversionException for an expression that cannot be parsed.
            throw new ConversionException("Cron expression couldn't be parsed");
        }
    }

    public String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicity) throws ConversionException{
        // Seconds are always 0, and '?' fills whichever of day-of-month and day-of-week is unused.
        // Example: WEEKLY with minute 30, hour 2 and dow MON gives "0 30 2 ? * MON".
        switch (schedulePeriodicity.getPeriodicity()){
            case MONTHLY:
                return String.format("0 %s %s %s * ?",
                        schedulePeriodicity.getMinute(), schedulePeriodicity.getHour(), schedulePeriodicity.getDom());
            case WEEKLY:
                return String.format("0 %s %s ? * %s",
                        schedulePeriodicity.getMinute(), schedulePeriodicity.getHour(), schedulePeriodicity.getDow());
            case DAILY:
                return String.format("0 %s %s * * ?",
                        schedulePeriodicity.getMinute(), schedulePeriodicity.getHour());
            case HOURLY:
                return String.format("0 %s * * * ?",
                        schedulePeriodicity.getMinute());
            // Periodicities other than the four listed end here. A null periodicity throws
            // NullPointerException from the switch instead.
            default:
                throw new ConversionException("Failed to convert schedule configuration to cron expression");
        }
    }

    public ScheduleEntity convertSchedulePeriodicityDto(@NonNull SchedulePeriodicityDto periodicityDto) throws ConversionException{
        String cronExpression = schedulePeriodicityAsCronExpression(periodicityDto);
        return new ScheduleEntity(cronExpression, cronExpressionAsPrettyString(cronExpression));
    }

    public ScheduleEntity convertCreateScheduleDto(@NonNull CreateScheduleDto createScheduleDto) throws ConversionException{

        String cronExpression;

        // An explicit cron expression takes precedence over the periodicity settings.
        if (Objects.nonNull(createScheduleDto.getCronExpression())) {
            cronExpression = createScheduleDto.getCronExpression();

        } else {
            cronExpression = schedulePeriodicityAsCronExpression(createScheduleDto.getSchedulePeriodicity());
        }

        // The stored expression is the normalized form, the same one the pretty string is built
        // from.
        cronExpression = adjustCronExpressionFormat(cronExpression);

        return new ScheduleEntity(cronExpression, cronExpressionAsPrettyString(cronExpression));
    }

    /**
     * Adjust the cron expression format, so it is acceptable for processing purposes (e.g. by
     * <em>'net.redhogs.cronparser'</em>). Supports scenarios:
     * <ul>
     *     <li>'DoW' section missing (5 sections): '?' is appended</li>
     *     <li>7 sections with the last ('Year') section being '*': the last section is removed</li>
     *     <li>Expression provided with whitespaces on edges: expression is trimmed</li>
     * </ul>
     * @param cronExpression expression that is not guaranteed to be in a supported format
     * @return cron expression adjusted to be acceptable by tooling available
     */
    public String adjustCronExpressionFormat(@NonNull String cronExpression){
        // Example: "0 0 12 * *" (5 fields) becomes "0 0 12 * * ?", and "0 0 12 * * ? *" becomes "0
        // 0 12 * * ?".
        cronExpression = cronExpression.trim();
        String[] subexpressions = cronExpression.split("\\s");


        if(subexpressions.length == 5) {
            // DoW is missing
            cronExpression = cronExpression + " ?";

        } else if (subexpressions.length == 7 && Objects.equals(subexpressions[6], "*")){
            // Removes the last two characters, which are the separating space and the '*'.
            cronExpression = cronExpression.substring(0, cronExpression.length() - 2);
        }

        // Any other field count is returned trimmed but otherwise unchanged.
        return cronExpression;
    }
}
