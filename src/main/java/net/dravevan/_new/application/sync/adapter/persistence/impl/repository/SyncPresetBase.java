/*
 * Light projection of a sync preset that holds only its id and importer type, for queries that
 * need no more than these two values.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.repository;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * Fetch only specific portion of the {@link net.dravevan.schema.sync.SyncPreset} object from the database
 */
@Getter
@Builder
@AllArgsConstructor
public final class SyncPresetBase {

    private final Long id;

    private final ImporterType importerType;

    @Override
    public String toString() {
        return "SyncPresetBase{" +
                "id=" + id +
                ", importerType=" + importerType +
                '}';
    }
}
