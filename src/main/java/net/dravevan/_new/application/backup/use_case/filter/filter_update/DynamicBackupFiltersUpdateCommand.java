/*
 * Immutable command built through its Lombok builder that carries the one dynamic backup filter to
 * update, exposed by getter and printed by toString.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_update;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;

@Getter
@ToString
@Builder
public class DynamicBackupFiltersUpdateCommand {

    private final DynamicBackupFilterDto backupFilter;

}
