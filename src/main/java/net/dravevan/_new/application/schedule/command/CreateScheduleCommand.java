package net.dravevan._new.application.schedule.command;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Commands a new Schedule to be created.
 */
@RequiredArgsConstructor
@Getter
public final class CreateScheduleCommand {
}
