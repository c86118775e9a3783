/*
 * Immutable id and importer-type pair for a sync preset, built through the Lombok builder or the
 * all-arguments constructor.
 */
package net.dravevan.data.repository.job.sync.preset;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.job.sync.ImporterType;

@Getter
@Builder
@AllArgsConstructor
public final class SyncPresetBase {

    private final Long id;
    private final ImporterType importerType;

    @Override
    public String toString() {
        return "SyncPresetBase{id=" + id + ", importerType=" + importerType + '}';
    }

}
