/*
 * Maps rows of the tag_zone join table, each linking one zone id to one tag id, with the pair as
 * the composite primary key. The nested id class holds the same two fields so JPA can find and
 * compare rows by that pair.
 */
package net.dravevan.data.schema.zone;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Table(name = "tag_zone")
@Entity
@IdClass(ZoneEntityToTagEntity.ZoneToTagId.class)
public class ZoneEntityToTagEntity {

    @Id
    @Column(name = "zone_id", nullable = false)
    private Long zoneId;
    @Id
    @Column(name = "tag_id", nullable = false)
    private Long tagId;

    public Long getZoneId() {
        return zoneId;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    /**
     * JPA needs this no-argument constructor to build entities when loading rows.
     */
    public ZoneEntityToTagEntity() {
    }


    public ZoneEntityToTagEntity(Long zoneId, Long tagId) {
        this.zoneId = zoneId;
        this.tagId = tagId;
    }

    @NoArgsConstructor
    @AllArgsConstructor
    @EqualsAndHashCode
    public static class ZoneToTagId implements Serializable {
        @Getter
        @Setter
        private Long zoneId;
        @Getter
        @Setter
        private Long tagId;
    }
}
