package net.dravevan.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * A scheduled job as the schedule view lists it: the task's name and the name of its schedule.
 */
@Getter
@ToString
@AllArgsConstructor
public class ScheduledTask {

    private final String task;
    private final String schedule;
}
