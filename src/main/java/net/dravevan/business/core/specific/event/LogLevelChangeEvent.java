package net.dravevan.business.core.specific.event;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.zone.ZoneEntity;

import software.pritanor.core_api.other.logging.LogLevel;

/**
 * Carries the zones and the log level to apply, plus an optional error from applying it.
 */
@Getter
@ToString
public class LogLevelChangeEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -4365634233977648355L;

    /**
     * Zones for which the log level should be applied.
     */
    @NonNull
    private final Set<ZoneEntity> zones;

    /**
     * The new log level to apply.
     */
    @NonNull
    private final LogLevel newLevel;

    /**
     * A potential error that occurred when applying the log level.
     */
    private final String error;

    /**
     * Creates a new {@link LogLevelChangeEvent}
     *
     * @param zones the zones which should get a new log level applied.
     * @param newLevel the new log level to apply.
     * @param error a potential error that occurred when applying the log level.
     */
    public LogLevelChangeEvent(@NonNull final Set<ZoneEntity> zones, @NonNull final LogLevel newLevel,
                               final String error) {
        // Lombok rejects null zones or level with a NullPointerException. The error may be null,
        // and the base-class flags keep their defaults.
        this.zones = zones;
        this.newLevel = newLevel;
        this.error = error;
    }
}
