/*
 * reSchedule only runs Lombok's null check, throwing NullPointerException on null.
 */
package net.dravevan._new.application.schedule.domain;

import lombok.NonNull;

public class Schedule {

    void reSchedule(@NonNull String cronExpression) {
    }

}
