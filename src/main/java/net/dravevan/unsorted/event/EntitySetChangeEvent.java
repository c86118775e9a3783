/*
 * Event describing an operation on entities of one class, carrying a single entity, a collection
 * of them, or neither, depending on which constructor was used. At most one of entity and entities
 * is set and the other stays null, so listeners must check both. Each constructor rejects null
 * arguments through Lombok and sets ignoreUserInfo to true; toString shows only the class and the
 * operation.
 */
package net.dravevan.unsorted.event;

import java.util.Collection;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.AbstractEntity;

@Getter
@ToString(of = {"entityClass", "operation"})
public class EntitySetChangeEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 958731216181995798L;

    private final Class<? extends AbstractEntity> entityClass;
    // Non-final because only the collection constructor assigns it, just as only the single-entity
    // constructor assigns entity.
    private Collection<? extends AbstractEntity> entities;
    private AbstractEntity entity;

    private final EntitySetOperation operation;

    public EntitySetChangeEvent(@NonNull Class<? extends AbstractEntity> entityClass,
                                @NonNull EntitySetOperation operation) {
        this.entityClass = entityClass;
        this.operation = operation;
        setIgnoreUserInfo(true);
    }

    public EntitySetChangeEvent(@NonNull Class<? extends AbstractEntity> entityClass,
                                @NonNull EntitySetOperation operation,
                                @NonNull AbstractEntity entity) {
        this.entityClass = entityClass;
        this.operation = operation;
        this.entity = entity;
        setIgnoreUserInfo(true);
    }

    public EntitySetChangeEvent(@NonNull Class<? extends AbstractEntity> entityClass,
                                @NonNull EntitySetOperation operation,
                                @NonNull Collection<? extends AbstractEntity> entities) {
        this.entityClass = entityClass;
        this.operation = operation;
        this.entities = entities;
        setIgnoreUserInfo(true);
    }

}
