/*
 * Immutable input for counting an account's backups; the builder requires the account and falls
 * back to an empty device filter when none is given.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.common.lang.Identity;

@Getter
@ToString
@Builder
public final class BackupCountCommand {

    @NonNull
    private final Identity accountIdentity;

    @Default
    private final DeviceReduction deviceReduction = DeviceReduction.empty();
}
