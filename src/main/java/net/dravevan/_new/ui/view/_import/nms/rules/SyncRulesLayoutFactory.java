/*
 * Chooses the sync-rules layout for an importer type. POWERCODE and PANOPTA get a single-rule
 * layout that is built without documentation properties. Every other type gets the multiple-rules
 * layout, which also receives them.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public final class SyncRulesLayoutFactory {

    public static SyncRulesLayout getLayout(
            @NonNull Role role,
            @NonNull DravevanApi dravevanApi,
            @NonNull ImporterType importerType,
            @NonNull DocumentationProperties documentationProperties) {
        // Lombok's @NonNull throws NullPointerException for a null argument before this comparison
        // runs, so importerType is never null here.
        if (importerType == ImporterType.POWERCODE || importerType == ImporterType.PANOPTA) {
            return new SingleSyncRuleLayout(role, dravevanApi, importerType);
        } else {
            return new MultipleSyncRulesLayout(role, dravevanApi, importerType, documentationProperties);
        }
    }
}
