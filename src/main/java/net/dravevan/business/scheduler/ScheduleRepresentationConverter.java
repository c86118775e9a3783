/*
 * Turns schedule input into a Quartz cron expression plus a readable English description and pairs
 * them as a Schedule. Structured periodicity goes through schedulePeriodicityAsCronExpression and
 * raw expressions go through adjustCronExpressionFormat. Both end in cronExpressionAsPrettyString,
 * which also rejects anything Quartz can't parse by throwing ConversionException.
 */
package net.dravevan.business.scheduler;

import java.text.ParseException;
import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;

import net.redhogs.cronparser.Options;
import net.redhogs.cronparser.format.CronExpressionFormatter;
import net.dravevan.dto.CreateScheduleDto;
import net.dravevan.dto.SchedulePeriodicityDto;
import net.dravevan.schema.Schedule;
import net.dravevan.unsorted.ConversionException;

import org.quartz.CronExpression;

public class ScheduleRepresentationConverter {

    /**
     * Lazily created shared instance; the converter has no instance fields, so one object can
     * serve every caller.
     */
    private static ScheduleRepresentationConverter INSTANCE = null;

    public static ScheduleRepresentationConverter getInstance() {

        if (Objects.isNull(ScheduleRepresentationConverter.INSTANCE)) {

            ScheduleRepresentationConverter.INSTANCE = new ScheduleRepresentationConverter();
        }

        return ScheduleRepresentationConverter.INSTANCE;
    }

    public String cronExpressionAsPrettyString(@NonNull String cronExpresion) throws ConversionException {

        try {

            // Sets verbose wording, 24-hour times and one-based day-of-week numbers, as Quartz
            // uses; the text is always produced in US English.
            Options options = new Options();
            options.setVerbose(true);
            options.setTwentyFourHourTime(true);
            options.setZeroBasedDayOfWeek(false);

            return new CronExpressionFormatter(options).print(
                    new CronExpression(this.adjustCronExpressionFormat(cronExpresion)), Locale.US);

        } catch (ParseException e) {

            throw new ConversionException("Cron expression couldn't be parsed");
        }
    }

    public String schedulePeriodicityAsCronExpression(@NonNull SchedulePeriodicityDto schedulePeriodicity)
            throws ConversionException {

        // Builds six-field Quartz expressions (seconds, minutes, hours, day of month, month, day
        // of week) that fire at second 0, with exactly one of the two day fields set to '?', as
        // Quartz requires. Example: DAILY with minute 30 and hour 14 gives "0 30 14 * * ?". Any
        // other periodicity value throws ConversionException.
        switch (schedulePeriodicity.getPeriodicity()) {

            case MONTHLY:
                return String.format(
                        "0 %s %s %s * ?", schedulePeriodicity.getMinute(),
                        schedulePeriodicity.getHour(), schedulePeriodicity.getDom());

            case WEEKLY:
                return String.format(
                        "0 %s %s ? * %s", schedulePeriodicity.getMinute(),
                        schedulePeriodicity.getHour(), schedulePeriodicity.getDow());

            case DAILY:
                return String.format(
                        "0 %s %s * * ?", schedulePeriodicity.getMinute(),
                        schedulePeriodicity.getHour());

            case HOURLY:
                return String.format(
                        "0 %s * * * ?", schedulePeriodicity.getMinute());

            default:
                throw new ConversionException(
                        "Failed to convert schedule configuration to cron expression");
        }
    }

    public Schedule convertSchedulePeriodicityDto(@NonNull SchedulePeriodicityDto periodicityDto)
            throws ConversionException {

        String cronExpression = this.schedulePeriodicityAsCronExpression(periodicityDto);
        return new Schedule(cronExpression, this.cronExpressionAsPrettyString(cronExpression));
    }

    public Schedule convertCreateScheduleDto(@NonNull CreateScheduleDto createScheduleDto)
            throws ConversionException {

        String cronExpression;
        // A supplied cron expression wins over periodicity. The result is then normalised, so
        // five-field input also gets its sixth field.
        if (Objects.nonNull(createScheduleDto.getCronExpression())) {

            cronExpression = createScheduleDto.getCronExpression();

        } else {

            cronExpression = this.schedulePeriodicityAsCronExpression(
                    createScheduleDto.getSchedulePeriodicity());
        }

        cronExpression = this.adjustCronExpressionFormat(cronExpression);

        return new Schedule(cronExpression, this.cronExpressionAsPrettyString(cronExpression));
    }

    public String adjustCronExpressionFormat(@NonNull String cronExpression) {

        cronExpression = cronExpression.trim();
        // Splits on single whitespace characters. A five-field expression gets " ?" appended as
        // the day-of-week field, and "0 0 12 * * ? *" (seven fields with a '*' year) loses its
        // last two characters to give "0 0 12 * * ?". Six-field input, or seven fields with a
        // concrete year, comes back only trimmed.
        String[] subexpressions = cronExpression.split("\\s");

        if (subexpressions.length == 5) {

            cronExpression = cronExpression + " ?";

        } else if (subexpressions.length == 7 && Objects.equals(subexpressions[6], "*")) {

            cronExpression = cronExpression.substring(0, cronExpression.length() - 2);
        }

        return cronExpression;
    }
}
