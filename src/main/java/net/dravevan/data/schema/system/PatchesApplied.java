/*
 * Links one row of patches_applied to a GroupEntity and holds three required boolean flags, one
 * for each named data patch. Each flag is false on a new instance until its setter is called.
 * toString prints the group through GroupEntity.toString, so the license key shows only as a
 * length.
 */
package net.dravevan.data.schema.system;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;

/**
 * Keeps track of which data patches were applied for a group.
 */
@Entity
@Table(name = "patches_applied")
public class PatchesApplied extends AbstractEntity {

    private static final long serialVersionUID = 3950319980282522789L;

    /**
     * optional=false tells JPA the association is never null, so the group must be set before the
     * row is persisted; the foreign key is kept in group_id.
     */
    @OneToOne(optional = false)
    @JoinColumn(name = "group_id")
    private GroupEntity group;
    
    /**
     * Primitive booleans cannot hold null, which matches the NOT NULL declarations on all three
     * flag columns.
     */
    @Column(name = "backup_line_endings_fix", nullable = false)
    private boolean backupLineEndingsFix;
    
    @Column(name = "backup_duplicity_removal", nullable = false)
    private boolean backupDuplicityRemoval;

    @Column(name = "trailing_whitespace_removal", nullable = false)
    private boolean trailingWhitespaceRemoval;

    public GroupEntity getGroup() {
        return group;
    }

    public boolean isBackupLineEndingsFix() {
        return backupLineEndingsFix;
    }

    public boolean isBackupDuplicityRemoval() {
        return backupDuplicityRemoval;
    }

    public boolean isTrailingWhitespaceRemoval() {
        return trailingWhitespaceRemoval;
    }

    public void setGroup(final GroupEntity group) {
        this.group = group;
    }

    public void setBackupLineEndingsFix(final boolean backupLineEndingsFix) {
        this.backupLineEndingsFix = backupLineEndingsFix;
    }

    public void setBackupDuplicityRemoval(final boolean backupDuplicityRemoval) {
        this.backupDuplicityRemoval = backupDuplicityRemoval;
    }

    public void setTrailingWhitespaceRemoval(final boolean trailingWhitespaceRemoval) {
        this.trailingWhitespaceRemoval = trailingWhitespaceRemoval;
    }

    @Override
    public String toString() {
        return "PatchesApplied(group=" + this.getGroup() + ", backupLineEndingsFix=" + this.isBackupLineEndingsFix()
                + ", backupDuplicityRemoval=" + this.isBackupDuplicityRemoval()
                + ", trailingWhitespaceRemoval=" + this.isTrailingWhitespaceRemoval() + ")";
    }
}
