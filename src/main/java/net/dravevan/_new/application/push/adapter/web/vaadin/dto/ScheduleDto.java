/*
 * Immutable holder for a push schedule's id, cron expression and display name, created through the
 * Lombok builder, which throws NullPointerException if any of the three is null.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * DTO object holding information about Push schedule.
 *
 */
@Builder
@Getter
public final class ScheduleDto {

    @NonNull
    private final Long id;

    @NonNull
    private final String cronExpression;

    @NonNull
    private final String prettyCronName;

    @Override
    public String toString() {
        // All three fields are printed, and the two strings are wrapped in single quotes.
        return "ScheduleDto{" +
                "id=" + id +
                ", cronExpression='" + cronExpression + '\'' +
                ", prettyCronName='" + prettyCronName + '\'' +
                '}';
    }
}
