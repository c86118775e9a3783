package net.dravevan.data.schema.system;

/**
 * Enumeration for system migrations.
 */
public enum MigrationId {
    /**
     * Persisted by name in the migration table, so renaming or removing a constant breaks existing
     * rows.
     */
    TO_v_2_0_0,
    WEEKLY_SCHEDULE_NAME_MIGRATION,
    SYNC_RULES_TO_DEFAULT_ZONE_MIGRATION
}
