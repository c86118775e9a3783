/*
 * Persistent entity for one placement rule: a set of source group names and the zone that matching
 * devices go to, mapped to sync_rule. Its rows are owned by a SyncPreset through the
 * sync_preset_id join column, and the rule only references its zone. toString lists the id,
 * createTime, sources and zone.
 */
package net.dravevan.data.schema.job.sync.preset;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.hibernate.annotations.Type;

/**
 * Describes a rule set by a preset by which devices coming from an
 * import are placed into a zone based on their group/host group membership.
 * <p>
 */
@Entity
@Table(name = "sync_rule")
public class SyncRule extends AbstractEntity {

    private static final long serialVersionUID = 4276909101119074358L;

    public static final int SYNC_FROM_MAX_LENGTH = 255;

    /**
     * The set is stored in a single column through the Hibernate type registered as
     * comma_delimited_strings, so the stored value as a whole is bound by the 255-character
     * length.
     */
    @Type(type = "comma_delimited_strings")
    @Column(name = "sync_from", length = SYNC_FROM_MAX_LENGTH)
    private Set<String> syncFrom;

    /**
     * Required zone, loaded lazily on first access; toString prints toZone, so logging a rule
     * touches that lazy reference.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "to_zone", nullable = false)
    private ZoneEntity toZone;

    public SyncRule() {
    }

    @Override
    public String toString() {
        return "SyncRule{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", from='" + syncFrom + '\'' +
                ", toZone=" + toZone +
                '}';
    }

    public Set<String> getSyncFrom() {
        return syncFrom;
    }

    public ZoneEntity getToZone() {
        return toZone;
    }

    public void setSyncFrom(final Set<String> syncFrom) {
        this.syncFrom = syncFrom;
    }

    public void setToZone(final ZoneEntity toZone) {
        this.toZone = toZone;
    }

}
