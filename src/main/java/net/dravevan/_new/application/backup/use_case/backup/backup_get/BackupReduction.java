/*
 * Filter by backup id; Lombok's singular builder gathers ids into an immutable set, and empty()
 * leaves that set without ids.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

@Getter
@ToString
@Builder
public class BackupReduction {

    @Singular
    private final Set<Long> backupIds;

    public static BackupReduction empty() {
        return BackupReduction.builder().build();
    }
}
