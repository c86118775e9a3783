/*
 * Filters backups by id, and empty() builds one with no ids.
 */
package net.dravevan.service.priv.impl.device.backup.get.domain.model;

import java.util.Set;

import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

@Getter
@ToString
@lombok.Builder(builderClassName = "BackupReductionBuilder")
public class BackupReduction {

    @Singular
    private final Set<Long> backupIds;

    public static BackupReduction empty() {
        return builder().build();
    }
}
