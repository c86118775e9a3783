/*
 * Describes a schedule either by a periodicity or by a cron expression; each constructor fills one
 * field and leaves the other null.
 */
package net.dravevan.dto;

import lombok.NonNull;

public class CreateScheduleDto {

    private SchedulePeriodicityDto schedulePeriodicity;
    private String cronExpression;

    /**
     * Lombok null-checks the argument, so construction always sets the chosen source.
     */
    public CreateScheduleDto(@NonNull SchedulePeriodicityDto schedulePeriodicity) {
        this.schedulePeriodicity = schedulePeriodicity;
    }

    public CreateScheduleDto(@NonNull String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * An unset cron expression prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "CreateScheduleDto{" +
            "schedulePeriodicity=" + schedulePeriodicity +
            ", cronExpression='" + cronExpression + '\'' +
            '}';
    }

    public SchedulePeriodicityDto getSchedulePeriodicity() {
        return schedulePeriodicity;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    /**
     * Setters skip the constructor's null checks, so both fields can later be set or cleared.
     */
    public void setSchedulePeriodicity(SchedulePeriodicityDto schedulePeriodicity) {
        this.schedulePeriodicity = schedulePeriodicity;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }
}
