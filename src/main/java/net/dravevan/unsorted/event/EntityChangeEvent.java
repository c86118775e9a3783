/*
 * Event describing one operation on a single entity object, along with a class value supplied by
 * the caller. The constructor sets ignoreUserInfo to true, which subclasses such as CommentEvent
 * reset after calling it.
 */
package net.dravevan.unsorted.event;

import net.dravevan.data.AbstractDravevanEvent;

public class EntityChangeEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -7425750350173307962L;

    private final EntityOperation operation;
    private final Object entity;
    /**
     * Raw class given by the caller; nothing checks that it matches the entity's runtime type.
     */
    private final Class clazz;

    public EntityChangeEvent(EntityOperation operation, Object entity, Class clazz) {
        this.operation = operation;
        this.entity = entity;
        this.clazz = clazz;
        setIgnoreUserInfo(true);
    }

    @Override
    public String toString() {
        return "EntityChangeEvent{" +
                "entity=" + entity +
                ", userInfo=" + getUserInfo() +
                ", clazz=" + clazz +
                ", operation=" + getOperation() +
                '}';
    }

    public EntityOperation getOperation() {
        return operation;
    }

    public Object getEntity() {
        return entity;
    }

    public Class getClazz() {
        return clazz;
    }
}
