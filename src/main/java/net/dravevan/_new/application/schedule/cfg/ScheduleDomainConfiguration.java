package net.dravevan._new.application.schedule.cfg;

/**
 * Configuration class for the Schedule domain components.
 */
public class ScheduleDomainConfiguration {
}
