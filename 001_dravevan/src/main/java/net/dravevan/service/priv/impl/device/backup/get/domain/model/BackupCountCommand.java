package net.dravevan.service.priv.impl.device.backup.get.domain.model;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.schema.SystemAccount;

@Getter
@ToString
@lombok.Builder(builderClassName = "BackupCountCommandBuilder")
public final class BackupCountCommand {

    @NonNull
    private final SystemAccount account;
    /**
     * Falls back to DeviceReduction.empty() when unset; account has no default.
     */
    @lombok.Builder.Default
    private final DeviceReduction deviceReduction = DeviceReduction.empty();

}
