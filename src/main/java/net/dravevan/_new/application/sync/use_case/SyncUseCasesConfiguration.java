/*
 * Spring configuration that declares no beans of its own and only pulls in the per-use-case
 * configurations of the sync area. Importing this one class brings in the sync operation, the sync
 * preset create, update, delete, get and preview use cases, and the domain security info lookup.
 */
package net.dravevan._new.application.sync.use_case;

import net.dravevan._new.application.sync.use_case.domain_security_info_get.DomainSecurityInfoGetUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync.SyncOperationUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync_preset_delete.SyncPresetDeleteUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync_preset_get.SyncPresetGetUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCaseConfiguration;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // @Import registers each listed class as configuration in the same context. A use case
        // configuration left off this list is not loaded through this class.
        SyncOperationUseCaseConfiguration.class,
        SyncPresetCreateUseCaseConfiguration.class,
        SyncPresetUpdateUseCaseConfiguration.class,
        SyncPresetDeleteUseCaseConfiguration.class,
        SyncPresetPreviewGetUseCaseConfiguration.class,
        SyncPresetPreviewsGetUseCaseConfiguration.class,
        SyncPresetGetUseCaseConfiguration.class,
        DomainSecurityInfoGetUseCaseConfiguration.class})
public class SyncUseCasesConfiguration {
}
