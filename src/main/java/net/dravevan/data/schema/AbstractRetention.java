/*
 * Mapped superclass for retention settings: an on/off flag, a policy stored by its name and a
 * numeric value, with optimistic locking and equality by id.
 */
package net.dravevan.data.schema;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.Copyable;

@Getter
@Setter
@MappedSuperclass
public abstract class AbstractRetention extends AbstractEntity implements Copyable {

    private static final long serialVersionUID = 4098751182915498796L;
    /**
     * 33 is exactly the length of DELETE_ENTITIES_OLDER_THAN_X_DAYS, the longest policy name.
     */
    public static final int POLICY_MAX_LENGTH = 33;

    /**
     * JPA increments opt_lock on each update and rejects a write made from a stale version.
     */
    @Version
    @Column(name = "opt_lock")
    private int version;

    @Column
    private boolean enabled;

    @Column(nullable = false, length = POLICY_MAX_LENGTH)
    @Enumerated(EnumType.STRING)
    private RetentionPolicy policy;

    @Column(name = "retention_value")
    private int retentionValue;

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // The getClass comparison keeps instances of different subclasses unequal even when their
        // ids match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbstractRetention retention = (AbstractRetention) o;
        return Objects.equals(getId(), retention.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId());
    }
}
