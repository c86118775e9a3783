/*
 * Spring configuration that groups the configurations for the sync operation, the preset create,
 * update, delete and get use cases, the two preview use cases and the domain security info use
 * case. Importing this one class into a context brings in every bean those listed configurations
 * define, so a use case configuration left out of the list below is not loaded through this entry
 * point.
 */
package software.pritanor.dravevan.nms.impl.use_case;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import software.pritanor.dravevan.nms.impl.use_case.domain_security_info_get.DomainSecurityInfoGetUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync.SyncOperationUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync_preset_create.SyncPresetCreateUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync_preset_delete.SyncPresetDeleteUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync_preset_get.SyncPresetGetUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync_preset_preview_get.SyncPresetPreviewGetUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync_preset_previews_get.SyncPresetPreviewsGetUseCaseConfiguration;
import software.pritanor.dravevan.nms.impl.use_case.sync_preset_update.SyncPresetUpdateUseCaseConfiguration;

@Configuration
@Import({
        SyncOperationUseCaseConfiguration.class,
        SyncPresetCreateUseCaseConfiguration.class,
        SyncPresetUpdateUseCaseConfiguration.class,
        SyncPresetDeleteUseCaseConfiguration.class,
        SyncPresetPreviewGetUseCaseConfiguration.class,
        SyncPresetPreviewsGetUseCaseConfiguration.class,
        SyncPresetGetUseCaseConfiguration.class,
        DomainSecurityInfoGetUseCaseConfiguration.class
})
public class SyncUseCasesConfiguration {
}
