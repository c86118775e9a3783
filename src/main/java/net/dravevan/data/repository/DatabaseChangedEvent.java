package net.dravevan.data.repository;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.database.config.DatabaseType;

import org.springframework.context.ApplicationEvent;

/**
 * Published after a connection to another database is made, so the repositories can switch to
 * the implementation for its type.
 */
public class DatabaseChangedEvent extends ApplicationEvent {

    private static final long serialVersionUID = 3150541917357361214L;

    @Getter
    private final DatabaseType type;

    public DatabaseChangedEvent(@NonNull final Object source, @NonNull final DatabaseType type) {
        super(source);
        this.type = type;
    }
}
