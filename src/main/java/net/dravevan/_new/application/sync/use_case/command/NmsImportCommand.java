/*
 * Immutable command to run an NMS import from a stored sync preset with a given importer type. The
 * preset id and type are required, while the principal may be null.
 */
package net.dravevan._new.application.sync.use_case.command;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.application.Principal;
import net.dravevan.data.schema.job.sync.ImporterType;

@Builder
@Value
public class NmsImportCommand {

    @NonNull
    private Long syncPresetId;
    @NonNull
    private ImporterType importerType;
    @Nullable
    private Principal principal;
}
