/*
 * Immutable request object that carries one backup filter DTO to the create use case and is built
 * through the Lombok builder.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_create;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;

@Getter
@ToString
@Builder
public class DynamicBackupFiltersCreateCommand {

    private final DynamicBackupFilterDto backupFilter;

}
