/*
 * Carries the inputs for fetching backups: the requesting account, which the builder rejects when
 * null, a field descriptor, device and backup filters that default to their empty forms, and an
 * optional page request.
 */
package net.dravevan.service.priv.impl.device.backup.get.domain.model;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.backup.use_case.backup.backup_get.DeviceReduction;
import net.dravevan.data.schema.account.SystemAccountEntity;

import org.springframework.data.domain.Pageable;

@Getter
@ToString
@lombok.Builder(builderClassName = "BackupGetCommandBuilder")
public final class BackupGetCommand {

    @NonNull
    private final SystemAccountEntity account;
    @lombok.Builder.Default
    private final BackupEntityDescriptor entityDescriptor = BackupEntityDescriptor.builder().build();
    @lombok.Builder.Default
    private final DeviceReduction deviceReduction = DeviceReduction.empty();
    @lombok.Builder.Default
    private final BackupReduction backupReduction = BackupReduction.empty();
    /**
     * This has no default, so it stays null unless set; the getter below replaces Lombok's and
     * wraps the value in Optional.
     */
    private final Pageable pageable;

    public Optional<Pageable> getPageable() {
        return Optional.ofNullable(pageable);
    }
}
