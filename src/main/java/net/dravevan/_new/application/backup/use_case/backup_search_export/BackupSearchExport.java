/*
 * Immutable result of a backup search export that holds a single export data object, which is null
 * when built without one. Instances are created only through the nested builder, because the
 * constructor is package-private. emptyResult builds without setting data, so callers reading
 * getExportData must handle null.
 */
package net.dravevan._new.application.backup.use_case.backup_search_export;

import net.dravevan._new.application.backup.use_case._internal.export.BackupSearchExportData;

/**
 * Use case result representation.
 */
public final class BackupSearchExport {

    /**
     * Stays null when the builder's exportData was never called, as in emptyResult.
     */
    private final BackupSearchExportData exportData;

    public static BackupSearchExport emptyResult() {
        // No exportData is set on the builder, so the returned result carries null data.
        return BackupSearchExport.builder().build();
    }

    @java.lang.Override
    public java.lang.String toString() {
        // A missing value prints as the quoted text 'null', unlike the builder's toString, which
        // prints plain null.
        return "BackupSearchExport{" +
                "exportData=" + (exportData == null ? "'null'" : exportData) +
                '}';
    }

    /**
     * Package-private, so code outside this package must go through builder().build().
     */
    BackupSearchExport(final BackupSearchExportData exportData) {
        this.exportData = exportData;
    }

    @java.lang.SuppressWarnings("all")
    public static BackupSearchExport.BackupSearchExportBuilder builder() {
        return new BackupSearchExport.BackupSearchExportBuilder();
    }

    @java.lang.SuppressWarnings("all")
    public BackupSearchExportData getExportData() {
        return this.exportData;
    }

    @java.lang.SuppressWarnings("all")
    public static class BackupSearchExportBuilder {
        @java.lang.SuppressWarnings("all")
        private BackupSearchExportData exportData;

        BackupSearchExportBuilder() {
        }

        /**
         * @param exportData generated use case response data.
         */
        @java.lang.SuppressWarnings("all")
        public BackupSearchExport.BackupSearchExportBuilder exportData(final BackupSearchExportData exportData) {
            // Returns this builder for chaining; a second call overwrites the earlier value.
            this.exportData = exportData;
            return this;
        }

        @java.lang.SuppressWarnings("all")
        public BackupSearchExport build() {
            return new BackupSearchExport(this.exportData);
        }

        @java.lang.Override
        @java.lang.SuppressWarnings("all")
        public java.lang.String toString() {
            return "BackupSearchExport.BackupSearchExportBuilder(exportData=" + this.exportData + ")";
        }
    }
}
