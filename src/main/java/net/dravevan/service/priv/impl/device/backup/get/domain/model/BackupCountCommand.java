/*
 * Carries the inputs for counting backups: the requesting account, which the builder rejects when
 * null, and the device selection.
 */
package net.dravevan.service.priv.impl.device.backup.get.domain.model;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.backup.use_case.backup.backup_get.DeviceReduction;
import net.dravevan.data.schema.account.SystemAccountEntity;

@Getter
@ToString
@lombok.Builder(builderClassName = "BackupCountCommandBuilder")
public final class BackupCountCommand {

    @NonNull
    private final SystemAccountEntity account;
    /**
     * When left unset in the builder, this falls back to DeviceReduction.empty().
     */
    @lombok.Builder.Default
    private final DeviceReduction deviceReduction = DeviceReduction.empty();

}
