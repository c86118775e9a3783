/*
 * Declares an empty public class that has only the default constructor.
 */
package net.dravevan._new.application.schedule.use_case;

public class CreateScheduleUseCaseImpl {
}
