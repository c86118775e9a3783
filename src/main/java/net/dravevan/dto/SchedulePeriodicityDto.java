/*
 * Mutable holder for a schedule: a Periodicity value plus dom, dow, hour and minute. The numeric
 * fields are boxed Integers, so any of them can be null. The constructor sets all five at once,
 * and each setter replaces one field. toString prints each field by name and shows a null field as
 * the text null.
 */
package net.dravevan.dto;

public class SchedulePeriodicityDto {

    private Periodicity periodicity;
    private Integer dom;
    private Integer dow;
    private Integer hour;
    private Integer minute;

    public SchedulePeriodicityDto(Periodicity periodicity, Integer dom, Integer dow, Integer hour, Integer minute) {
        this.periodicity = periodicity;
        this.dom = dom;
        this.dow = dow;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public String toString() {
        return "SchedulePeriodicityDto{" +
                "periodicity=" + periodicity +
                ", dom=" + dom +
                ", dow=" + dow +
                ", hour=" + hour +
                ", minute=" + minute +
                '}';
    }

    public Periodicity getPeriodicity() {
        return periodicity;
    }

    public Integer getDom() {
        return dom;
    }

    public Integer getDow() {
        return dow;
    }

    public Integer getHour() {
        return hour;
    }

    public Integer getMinute() {
        return minute;
    }

    public void setPeriodicity(final Periodicity periodicity) {
        this.periodicity = periodicity;
    }

    public void setDom(final Integer dom) {
        this.dom = dom;
    }

    public void setDow(final Integer dow) {
        this.dow = dow;
    }

    public void setHour(final Integer hour) {
        this.hour = hour;
    }

    public void setMinute(final Integer minute) {
        this.minute = minute;
    }
}
