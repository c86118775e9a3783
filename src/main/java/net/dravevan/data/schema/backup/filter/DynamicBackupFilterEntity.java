/*
 * Maps one saved backup filter row: a name, a kind, a match condition with its text, the target it
 * applies to, and the tags and device types it is limited to. Tags come through the
 * backup_filter_tag join table and device types through the backup_filter_device_type collection
 * table, the same tables the two link entities map row by row. Identity rests only on the
 * inherited id.
 */
package net.dravevan.data.schema.backup.filter;

import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

import software.pritanor.core_api.shared.DeviceType;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Entity
@ToString(exclude = {"tags", "deviceTypes"})
@Table(name = "backup_filter")
public class DynamicBackupFilterEntity extends AbstractEntity {

    private static final long serialVersionUID = 6161094361142646572L;

    // Property names for building queries or sorts by name. Each must equal a field name here or
    // in the superclass, and it matches a path name in the query type.
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_CONDITION = "conditionType";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_APPLIED_TO = "appliedToType";
    public static final String FIELD_TAGS = "tags";
    public static final String FIELD_DEVICE_TYPES = "deviceTypes";


    // These also set the column lengths below, so a name over 128 characters or text over 1024
    // characters exceeds its column.
    public static final int NAME_MAX_LENGTH = 128;
    public static final int TEXT_MAX_LENGTH = 1024;

    @Column(name = "filter_name", length = NAME_MAX_LENGTH, nullable = false)
    private String name;

    @Column(name = "filter_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private BackupFilterType type;

    @Column(name = "filter_condition", nullable = false)
    @Enumerated(EnumType.STRING)
    private BackupFilterConditionType conditionType;

    @Column(name = "filter_text", length = TEXT_MAX_LENGTH, nullable = false)
    private String text;

    @Column(name = "applied_to", nullable = false)
    @Enumerated(EnumType.STRING)
    private BackupFilterAppliedType appliedToType;

    @ManyToMany
    @JoinTable(
            name = "backup_filter_tag",
            joinColumns = @JoinColumn(name = "backup_filter_id"),
            inverseJoinColumns = @JoinColumn(name = "tag_id"))
    private Set<TagEntity> tags;

    @Column(name = "device_type")
    @Enumerated(EnumType.STRING)
    @Cascade(CascadeType.ALL)
    @ElementCollection(targetClass = DeviceType.class)
    @CollectionTable(name = "backup_filter_device_type", joinColumns = @JoinColumn(name = "backup_filter_id"))
    private Set<DeviceType> deviceTypes;

    // Two entities are equal only when their ids match. An unsaved entity with a null id equals
    // nothing but itself, so two new filters both stay in a set.
    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof DynamicBackupFilterEntity && this.id != null
                && this.id.equals(((DynamicBackupFilterEntity) obj).getId());
    }

    // Agrees with equals: equal ids give equal hashes, and every unsaved entity hashes to 0.
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
