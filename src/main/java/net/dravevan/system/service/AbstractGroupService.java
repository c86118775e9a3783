package net.dravevan.system.service;

import lombok.NonNull;

import net.dravevan.data.schema.system.GroupEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Abstract implementation of a {@link GroupService} service. Adds a reference for a single {@link GroupEntity} for which is service run for.
 */
public abstract class AbstractGroupService extends AbstractService implements GroupService {

    private static final Logger log = LoggerFactory.getLogger(AbstractGroupService.class);

    /**
     * Stays null until setGroup is called, and start() refuses to run while it is null.
     */
    private GroupEntity group;

    protected AbstractGroupService(ApplicationContext appContext) {
        super(appContext);
    }

    /**
     * Starts the {@link GroupService} service. The service has to have a {@link GroupEntity} assigned, otherwise it won't start.
     * @throws IllegalStateException if the service doesn't have a {@link GroupEntity} when calling this method
     */
    @Override
    public void start() {
        // The group check runs before super.start(), so a group-less service never flips the
        // running flag or notifies listeners.
        if (this.group != null) {
            super.start();
        } else {
            log.warn("[start] Cannot start '{}' service. Group is null!", this.getName());
            throw new IllegalStateException(String.format("Cannot start '%s' service. Group is null!", this.getName()));
        }
    }

    @Override
    public void setGroup(@NonNull GroupEntity group) {
        this.group = group;
    }

    @Override
    public GroupEntity getGroup() {
        return group;
    }
}
