/*
 * Declares the single factory method that turns a sync preset into an Importer.
 */
package net.dravevan._new.application.sync.adapter.importer;

import javax.validation.constraints.NotNull;

import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;

public interface ImporterFactory {

    Importer get(@NotNull SyncPresetModel syncPresetModel);
}
