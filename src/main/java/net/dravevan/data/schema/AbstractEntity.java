/*
 * Mapped superclass that gives every entity a database-generated id and a creation time in epoch
 * seconds, which is filled in just before the first insert.
 */
package net.dravevan.data.schema;

import java.io.Serializable;
import java.time.Instant;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import lombok.Getter;
import lombok.Setter;

@MappedSuperclass
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 4454905969827405937L;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * IDENTITY leaves id null until the insert runs, so an unsaved entity has no id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = COLUMN_ID)
    @Setter
    @Getter
    protected Long id;

    /**
     * The prePersist callback below fills this before the insert, which satisfies nullable=false
     * whenever the caller leaves it unset.
     */
    @Column(name = COLUMN_CREATE_TIME, nullable = false)
    @Setter
    @Getter
    protected Long createTime;

    /**
     * @return entity details
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AbstractEntity{");
        sb.append("id=").append(id);
        sb.append(", createTime=").append(createTime);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Called by hibernate before the entity is persisted; sets the create time if it is missing
     */
    @PrePersist
    private void prePersist() {
        // A create time that the caller has already set is kept; only a null one is replaced with
        // the current epoch second.
        if (createTime == null) {
            createTime = Instant.now().getEpochSecond();
        }
    }
}
