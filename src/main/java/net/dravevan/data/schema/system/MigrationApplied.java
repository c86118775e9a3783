/*
 * Records in the migration table whether a given MigrationId has run, with at most one row per id
 * because the column is unique. completed is false on a fresh instance and changes only through
 * setCompleted or the builder, so a row with completed false can exist for a migration.
 */
package net.dravevan.data.schema.system;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import lombok.Builder;
import net.dravevan.data.schema.AbstractEntity;

/**
 * Entity representing information about applied migration.
 */
@Entity
@Table(name = "migration")
public class MigrationApplied extends AbstractEntity {

    private static final long serialVersionUID = 1565133889669384493L;

    /**
     * Stored as the constant's name, so reordering MigrationId is harmless, but renaming a
     * constant leaves older rows that hold the old name unreadable.
     */
    @Column(name = "migration_id", nullable = false, unique = true)
    @Enumerated(EnumType.STRING)
    public MigrationId migrationId;

    @Column(nullable = false)
    public boolean completed = false;

    @Override
    public String toString() {
        return "MigrationApplied{" +
                "id=" + id +
                ", createTime=" + createTime +
                ", migrationId=" + migrationId +
                ", completed=" + completed +
                '}';
    }

    /**
     * Lombok's builder calls this constructor, and a builder that never sets completed passes
     * false.
     */
    @Builder
    public MigrationApplied(final MigrationId migrationId, final boolean completed) {
        this.migrationId = migrationId;
        this.completed = completed;
    }

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public MigrationApplied() {
        super();
    }

    public MigrationId getMigrationId() {
        return migrationId;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setMigrationId(final MigrationId migrationId) {
        this.migrationId = migrationId;
    }

    public void setCompleted(final boolean completed) {
        this.completed = completed;
    }
}
