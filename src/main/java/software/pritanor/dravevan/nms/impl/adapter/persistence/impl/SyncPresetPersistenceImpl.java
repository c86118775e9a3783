/*
 * Adapts the sync-preset persistence port to repositories fetched from the RepositoryProvider,
 * translating between domain models and entities with the injected ModelMapper. Each method looks
 * up its repository on every call instead of holding it, logs its input and result at debug level,
 * and delegates the query. Only save and getPreset convert through the mapper; preview and
 * schedule lookups pass repository results through unchanged. Domain security info is assembled
 * from the zone repository for a given account.
 */
package software.pritanor.dravevan.nms.impl.adapter.persistence.impl;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.sync.preset.SyncPresetPreview;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;

import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfo;

@Slf4j
@Builder
public class SyncPresetPersistenceImpl implements SyncPresetPersistence {

    @NonNull
    private final ModelMapper mapper;
    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public SyncPresetModel save(@NonNull SyncPresetModel syncPresetModel) {
        log.debug("[save] sync preset model = '{}'", syncPresetModel);

        // If the mapper was set up by SyncEntityMappingConfigurer, the schedule ID and sync rules
        // become stub entities that carry only their IDs.
        SyncPreset syncPreset = mapper.map(syncPresetModel, SyncPreset.class);
        repositoryProvider.lookup(SyncPresetRepository.class).save(syncPreset);
        // Maps back the same entity object that was passed to save, not the repository's return
        // value, and targets the caller's runtime model class.
        SyncPresetModel savedSyncedPresetModel = mapper.map(syncPreset, syncPresetModel.getClass());

        log.debug("[save] '{}'", savedSyncedPresetModel);

        return savedSyncedPresetModel;
    }

    @Override
    @Transactional
    public void delete(@NonNull Long syncPresetId) {
        log.debug("[delete] sync preset ID = '{}'", syncPresetId);

        SyncPresetRepository presetRepository = repositoryProvider.lookup(SyncPresetRepository.class);
        presetRepository.findById(syncPresetId).ifPresent(presetRepository::delete);

        log.debug("[delete] sync preset persistence delete finished");
    }

    @Override
    public Optional<Long> getScheduleId(@NonNull Long syncPresetId) {
        log.debug("[getScheduleId] sync preset ID = '{}'", syncPresetId);

        Optional<Long> scheduleId = repositoryProvider.lookup(SyncPresetRepository.class).getScheduleId(syncPresetId);

        log.debug("[getScheduleId] '{}'", scheduleId);

        return scheduleId;
    }

    @Override
    public Long getDefaultScheduleId() {
        log.debug("[getDefaultScheduleId]...");

        // Only the ID of the schedule flagged as default is returned; the schedule entity itself
        // is not exposed.
        return repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue().getId();
    }

    @Override
    public Optional<SyncPresetModel> getPreset(@NonNull Long syncPresetId) {
        log.debug("[getPreset] sync preset ID = '{}'", syncPresetId);

        // An absent preset yields an empty Optional, and a found one is converted by the mapper's
        // entity-to-model mapping.
        Optional<SyncPresetModel> syncPresetModel = repositoryProvider.lookup(SyncPresetRepository.class)
                .findById(syncPresetId)
                .map(preset -> mapper.map(preset, SyncPresetModel.class));

        log.debug("[getPreset] '{}'", syncPresetModel);

        return syncPresetModel;
    }

    @Override
    public Optional<SyncPresetPreview> getPresetPreview(@NonNull Long syncPresetId) {
        log.debug("[getPresetPreview] sync preset ID = '{}'", syncPresetId);

        // The preview comes straight from the repository projection with no mapping step.
        Optional<SyncPresetPreview> previewOptional = repositoryProvider.lookup(SyncPresetRepository.class)
                .getPresetPreview(syncPresetId);

        log.debug("[getPresetPreview] '{}'", previewOptional);

        return	previewOptional;
    }

    @Override
    public Set<SyncPresetPreview> getPresetPreviews() {
        log.debug("[getPresetPreviews] fetching previews");

        Set<SyncPresetPreview> presetPreviews = repositoryProvider.lookup(SyncPresetRepository.class).getPresetPreviews();

        log.debug("[getPresetPreviews] '{}'", Arrays.toString(presetPreviews.toArray()));

        return presetPreviews;
    }

    @Override
    public DomainSecurityInfo getDomainSecurityInfo(@NonNull Long accountId) {
        log.debug("[getDomainSecurityInfo] getting domain security info");

        // Only the accessible zones for the account are set, and any other fields keep the
        // builder's defaults.
        DomainSecurityInfo domainSecurityInfo = DomainSecurityInfo.builder()
                .accessibleZones(repositoryProvider.lookup(ZoneRepository.class).getAccessibleZones(accountId))
                .build();

        log.debug("[DomainSecurityInfo] '{}'", domainSecurityInfo);

        return domainSecurityInfo;
    }
}
