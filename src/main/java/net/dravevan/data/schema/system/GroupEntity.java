/*
 * Maps a row of the_group table, which holds only a required license key on top of the id and
 * createTime from AbstractEntity. The key goes through CryptoAttributeConverter in both
 * directions, and toString shows it only as a length. Equality rests on the id alone, and
 * PatchesApplied points at a group through a one-to-one link.
 */
package net.dravevan.data.schema.system;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Represents dravevan user group database entity
 */
@Entity
@Table(name = "the_group")
public class GroupEntity extends AbstractEntity {

    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_LICENSE_KEY = "licenseKey";

    @Column(name = "license_key", nullable = false)
    @Convert(converter = CryptoAttributeConverter.class)
    private String licenseKey;

    /**
     * Two groups are equal when their ids are equal. A group without an id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GroupEntity) {
            GroupEntity group = (GroupEntity) obj;
            // && binds tighter than ||, so this reads as "same instance, or else a non-null id
            // equal to the other's id"; two unsaved groups with null ids never compare equal.
            return group == this || id != null && id.equals(group.getId());
        }

        return false;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Group{ id='").append(this.id)
                .append('\'')
                .append(", createdTime='").append(this.createTime)
                .append('\'')
                .append(", licenseKey='")
                .append(this.licenseKey == null ? null : this.licenseKey.length() + " character(s)")
                .append('\'')
                .append('}')
                .toString();
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(final String licenseKey) {
        this.licenseKey = licenseKey;
    }
}
