/*
 * Routes every custom CLI mode change password query to one of two backing implementations, chosen
 * by the database type that a DatabaseChangedEvent announces. The listener method picks the
 * delegate, and each query method then forwards its arguments and result unchanged. The
 * constructor stores both candidates but selects neither, so an event must arrive before the first
 * query. Until then the delegate is still null.
 */
package net.dravevan.data.repository.credentials.cli_password;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.DatabaseChangedEvent;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.springframework.context.ApplicationListener;
import org.springframework.data.domain.Pageable;

/**
 * Wrapper around {@link CliModeChangePasswordRepositoryDefaultImpl} or {@link CliModeChangePasswordRepositoryMssqlImpl}
 * based on {@link DatabaseChangedEvent} to make it abstract.
 *
 */
public class CliModeChangePasswordRepositoryCustomImpl implements CliModeChangePasswordRepositoryCustom,
        ApplicationListener<DatabaseChangedEvent> {

    /**
     * Volatile, so a switch made on the thread that delivers the event is seen by other threads
     * running queries. Each call reads the field once, so a call already in progress finishes on
     * the implementation it started with.
     */
    @NonNull
    private volatile CliModeChangePasswordRepositoryCustom delegate;

    @NonNull
    private final CliModeChangePasswordRepositoryCustom cliModeChangePasswordRepositoryDefaultImpl;

    @NonNull
    private final CliModeChangePasswordRepositoryCustom cliModeChangePasswordRepositoryMssqlImpl;

    public CliModeChangePasswordRepositoryCustomImpl(
            @NonNull CliModeChangePasswordRepositoryCustom cliModeChangePasswordRepositoryDefaultImpl,
            @NonNull CliModeChangePasswordRepositoryCustom cliModeChangePasswordRepositoryMssqlImpl
    ) {

        this.cliModeChangePasswordRepositoryDefaultImpl = cliModeChangePasswordRepositoryDefaultImpl;
        this.cliModeChangePasswordRepositoryMssqlImpl = cliModeChangePasswordRepositoryMssqlImpl;

    }

    /**
     * Runs for each DatabaseChangedEvent delivered to this listener and can run again later,
     * replacing the delegate each time.
     */
    @Override
    public void onApplicationEvent(DatabaseChangedEvent event) {

        // HSQL, MySQL and PostgreSQL fall through to the shared default implementation; only MSSQL
        // gets its own.
        switch (event.getType()) {
            case HSQL:
            case MYSQL:
            case POSTGRESQL:
                this.delegate = this.cliModeChangePasswordRepositoryDefaultImpl;
                break;
            case MSSQL:
                this.delegate = this.cliModeChangePasswordRepositoryMssqlImpl;
                break;
            default:
                // Any other type throws before any assignment, so the delegate selected earlier
                // stays in place.
                throw new IllegalArgumentException(
                        "Unable to switch to '" + event.getType() + "' type"
                );
        }

    }

    @Override
    public long deleteAllByIdentityIn(@NonNull List<Identity> cliModeChangePasswordIdentities) {

        return delegate.deleteAllByIdentityIn(cliModeChangePasswordIdentities);

    }

    @Override
    public Collection<Long> findAllByIdentityIn(@NonNull List<Identity> identities) {
        return delegate.findAllByIdentityIn(identities);
    }

    @Override
    public Result<Set<Long>> processAffectedDevicesByCliModeChangePasswordsDeletion(
            @NonNull List<Identity> credentialIdentities, Long accountId) {

        return delegate.processAffectedDevicesByCliModeChangePasswordsDeletion(credentialIdentities, accountId);

    }

    @Override
    public Boolean existsById(@NonNull Long id) {

        return delegate.existsById(id);

    }

    @Override
    public long count(@NonNull String searchText) {

        return delegate.count(searchText);

    }

    @Override
    public CliModeChangePasswordEntity findById(@NonNull Long id) {

        return delegate.findById(id);

    }

    @Override
    public Optional<CliModeChangePasswordEntity> findByIdentity(@NonNull Identity identity) {

        return delegate.findByIdentity(identity);

    }

    @Override
    public Set<CliModeChangePasswordEntity> findAllWithBoundCounts() {

        return delegate.findAllWithBoundCounts();

    }

    @Override
    public Set<CliModeChangePasswordEntity> findAll() {

        return delegate.findAll();

    }

    /**
     * Both paging overloads call the matching overload on the delegate, so the paging and the
     * search-text filtering happen there.
     */
    @Override
    public List<CliModeChangePasswordEntity> pageCliModeChangePasswords(@NonNull Pageable pageable) {

        return delegate.pageCliModeChangePasswords(pageable);

    }

    @Override
    public List<CliModeChangePasswordEntity> pageCliModeChangePasswords(@NonNull String searchText,
                                                                        @NonNull Pageable pageable) {

        return delegate.pageCliModeChangePasswords(searchText, pageable);

    }
}
