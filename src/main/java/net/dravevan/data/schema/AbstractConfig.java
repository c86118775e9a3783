/*
 * Mapped superclass for configuration entities that adds a mandatory many-to-one GroupEntity link,
 * stored in group_id, to the inherited id and create time.
 */
package net.dravevan.data.schema;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.system.GroupEntity;

@Getter
@Setter
@MappedSuperclass
public abstract class AbstractConfig extends AbstractEntity {
    private static final long serialVersionUID = 1596146883680671238L;

    @ManyToOne(optional = false)
    @JoinColumn(name = "group_id")
    private GroupEntity group;
}
