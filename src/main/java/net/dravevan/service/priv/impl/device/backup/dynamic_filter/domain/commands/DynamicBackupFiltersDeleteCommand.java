/*
 * Lists the ids of the filters a delete request targets, set once through the Lombok builder.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class DynamicBackupFiltersDeleteCommand {

    private final Set<Long> backupFiltersIds;
}
