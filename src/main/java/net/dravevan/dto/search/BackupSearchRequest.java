/*
 * Immutable search input: a search term spec, device and backup filters, a paginator and a
 * creation timestamp.
 */
package net.dravevan.dto.search;

import java.time.Instant;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

import net.dravevan._new.application.backup.use_case.command.BackupFilter;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;

@ToString
@Getter
@Builder
public class BackupSearchRequest {

    /**
     * A final field with an initializer can't be assigned by any constructor, so this always holds
     * the creation time in epoch milliseconds.
     */
    private final long startTime = Instant.now().toEpochMilli();

    private final SearchSpecs searchSpecs;
    private final DeviceFilter deviceFilter;
    private final BackupFilter backupFilter;
    private final Paginator paginator;

}
