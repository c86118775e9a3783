/*
 * Immutable request object listing the ids of the backup filters to delete in one call.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_delete;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class DynamicBackupFiltersDeleteCommand {

    private final Set<Long> backupFiltersIds;

}
