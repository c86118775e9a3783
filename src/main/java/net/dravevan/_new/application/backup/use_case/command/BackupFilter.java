/*
 * Holds the criteria for choosing which backups a search covers: a type of ALL, LATEST or
 * TIME_RANGE and a since/until pair of long values. Outside this package, instances come from the
 * nested builder. Its build() fills each value that was never set with a default, so an empty
 * builder yields type LATEST with since and until both -1. The type is fixed once constructed,
 * while since and until stay mutable through their setters.
 */
package net.dravevan._new.application.backup.use_case.command;

import lombok.Getter;
import lombok.Setter;

@Getter
public final class BackupFilter {

    public enum Type {
        ALL,
        LATEST,
        TIME_RANGE
    }

    private final Type type;
    /**
     * Unlike type, since and until have setters, so a filter can be narrowed after it is built,
     * and every holder of the same instance sees the change.
     */
    @Setter
    private long since;
    @Setter
    private long until;

    BackupFilter(final Type type, final long since, final long until) {
        this.type = type;
        this.since = since;
        this.until = until;
    }

    // defaults used by the builder when a value was not set
    private static BackupFilter.Type defaultType() {
        return BackupFilter.Type.LATEST;
    }

    private static long defaultSince() {
        return -1;
    }

    private static long defaultUntil() {
        return -1;
    }

    public static BackupFilterBuilder builder() {
        return new BackupFilterBuilder();
    }

    @Override
    public String toString() {
        return "BackupFilter{type=" + type + ", since=" + since + ", until=" + until + '}';
    }

    public static class BackupFilterBuilder {
        /**
         * Each *Set flag records whether its setter was called, so build() can tell an explicit
         * value (even null, 0 or -1) from one never given.
         */
        private boolean typeSet;
        private Type typeValue;
        private boolean sinceSet;
        private long sinceValue;
        private boolean untilSet;
        private long untilValue;

        BackupFilterBuilder() {
        }

        public BackupFilter.BackupFilterBuilder type(final Type type) {
            this.typeValue = type;
            typeSet = true;
            return this;
        }

        public BackupFilter.BackupFilterBuilder since(final long since) {
            this.sinceValue = since;
            sinceSet = true;
            return this;
        }

        public BackupFilter.BackupFilterBuilder until(final long until) {
            this.untilValue = until;
            untilSet = true;
            return this;
        }

        public BackupFilter build() {
            Type typeValue = this.typeValue;
            if (!typeSet) {
                typeValue = BackupFilter.defaultType();
            }
            long sinceValue = this.sinceValue;
            if (!sinceSet) {
                sinceValue = BackupFilter.defaultSince();
            }
            long untilValue = this.untilValue;
            if (!untilSet) {
                untilValue = BackupFilter.defaultUntil();
            }
            return new BackupFilter(typeValue, sinceValue, untilValue);
        }

        @SuppressWarnings("all")
        public String toString() {
            return "BackupFilter.BackupFilterBuilder(type$value=" + this.typeValue + ", since$value=" + this.sinceValue + ", until$value=" + this.untilValue + ")";
        }
    }
}
