/*
 * Immutable input for listing an account's backups. The account is required, the descriptor and
 * the device and backup filters default to empty instances, and paging may be left out.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

import java.util.Optional;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.BackupEntityDescriptor;

import org.springframework.data.domain.Pageable;

@Getter
@ToString
@Builder
public final class BackupGetCommand {

    @NonNull
    private final Identity accountIdentity;

    @Default
    private final BackupEntityDescriptor entityDescriptor = BackupEntityDescriptor.builder().build();

    @Default
    private final DeviceReduction deviceReduction = DeviceReduction.empty();

    @Default
    private final BackupReduction backupReduction = BackupReduction.empty();

    private final Pageable pageable;

    /**
     * Paging is the only field without a default, so an unset pageable comes back as an empty
     * Optional instead of null.
     */
    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }
}
