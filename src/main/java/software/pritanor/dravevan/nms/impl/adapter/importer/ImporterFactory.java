/*
 * Creates the Importer that matches a given sync preset.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer;

import javax.validation.constraints.NotNull;

import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;

public interface ImporterFactory {

    Importer get(@NotNull SyncPresetModel syncPresetModel);

}
