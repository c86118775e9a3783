/*
 * Bundles everything one backup search needs: the text to match, which devices and which backups
 * to look at, an optional Spring Data Pageable and an optional Principal. The nested builder
 * collects the parts, and build() passes them to the constructor. The constructor rejects a null
 * searchSpecification, deviceFilter or backupFilter with a NullPointerException, while pageable
 * and principal may stay null. All fields are final, but the BackupFilter held here can still have
 * its since and until changed through its own setters.
 */
package net.dravevan._new.application.backup.use_case.command;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.Principal;

import org.springframework.data.domain.Pageable;

@Getter
public final class BackupSearchRequest {
    @NonNull
    private final SearchSpecification searchSpecification;
    @NonNull
    private final DeviceFilter deviceFilter;
    @NonNull
    private final BackupFilter backupFilter;
    @Nullable
    private final Pageable pageable;
    @Nullable
    private final Principal principal;

    /**
     * The null checks run here as well as in the builder setters because a builder whose setter
     * was never called still holds null. For example, builder().searchSpecification(s).build()
     * fails here with the deviceFilter message.
     */
    BackupSearchRequest(@NonNull final SearchSpecification searchSpecification,
                        @NonNull final DeviceFilter deviceFilter,
                        @NonNull final BackupFilter backupFilter,
                        @Nullable final Pageable pageable,
                        @Nullable final Principal principal) {
        if (searchSpecification == null) {
            throw new NullPointerException("searchSpecification is marked non-null but is null");
        }
        if (deviceFilter == null) {
            throw new NullPointerException("deviceFilter is marked non-null but is null");
        }
        if (backupFilter == null) {
            throw new NullPointerException("backupFilter is marked non-null but is null");
        }
        this.searchSpecification = searchSpecification;
        this.deviceFilter = deviceFilter;
        this.backupFilter = backupFilter;
        this.pageable = pageable;
        this.principal = principal;
    }

    public static BackupSearchRequestBuilder builder() {
        return new BackupSearchRequestBuilder();
    }

    @Override
    public String toString() {
        return "BackupSearchRequest{searchSpecification=" + searchSpecification + ", deviceFilter=" + deviceFilter
                + ", backupFilter=" + backupFilter + ", pageable=" + pageable + ", principal=" + principal + '}';
    }

    /**
     * The builder can be reused: each setter overwrites its earlier value and leaves the others
     * unchanged.
     */
    public static class BackupSearchRequestBuilder {
        private SearchSpecification searchSpecification;
        private DeviceFilter deviceFilter;
        private BackupFilter backupFilter;
        private Pageable pageable;
        private Principal principal;

        BackupSearchRequestBuilder() {
        }

        /**
         * Fails at once on null, so a bad argument is reported where it is passed rather than
         * later at build().
         */
        public BackupSearchRequest.BackupSearchRequestBuilder searchSpecification(@NonNull final SearchSpecification searchSpecification) {
            if (searchSpecification == null) {
                throw new NullPointerException("searchSpecification is marked non-null but is null");
            }
            this.searchSpecification = searchSpecification;
            return this;
        }

        public BackupSearchRequest.BackupSearchRequestBuilder deviceFilter(@NonNull final DeviceFilter deviceFilter) {
            if (deviceFilter == null) {
                throw new NullPointerException("deviceFilter is marked non-null but is null");
            }
            this.deviceFilter = deviceFilter;
            return this;
        }

        public BackupSearchRequest.BackupSearchRequestBuilder backupFilter(@NonNull final BackupFilter backupFilter) {
            if (backupFilter == null) {
                throw new NullPointerException("backupFilter is marked non-null but is null");
            }
            this.backupFilter = backupFilter;
            return this;
        }

        /**
         * There is no null check here: a null pageable or principal is kept and passed through
         * unchanged.
         */
        public BackupSearchRequest.BackupSearchRequestBuilder pageable(@Nullable final Pageable pageable) {
            this.pageable = pageable;
            return this;
        }

        public BackupSearchRequest.BackupSearchRequestBuilder principal(@Nullable final Principal principal) {
            this.principal = principal;
            return this;
        }

        /**
         * Calling build() twice gives two requests that share the same specification and filter
         * objects, because the builder stores the references it was given.
         */
        public BackupSearchRequest build() {
            return new BackupSearchRequest(searchSpecification, deviceFilter, backupFilter, pageable, principal);
        }

        @SuppressWarnings("all")
        public String toString() {
            return "BackupSearchRequest.BackupSearchRequestBuilder(searchSpecification=" + this.searchSpecification + ", deviceFilter=" + this.deviceFilter + ", backupFilter=" + this.backupFilter + ", pageable=" + this.pageable + ", principal=" + this.principal + ")";
        }
    }
}
