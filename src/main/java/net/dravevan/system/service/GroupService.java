package net.dravevan.system.service;

import net.dravevan.data.schema.system.GroupEntity;

/**
 * A {@link net.dravevan.system.service.Service} corelated to a single {@link GroupEntity}. This is usually a service which obtains some
 * data which is relevant to the specific {@link GroupEntity} it is responsible for.
 */
public interface GroupService extends Service {

    /**
     * The group this service works for, or null until one is assigned.
     */
    GroupEntity getGroup();

    void setGroup(GroupEntity group);

}
