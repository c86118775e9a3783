/*
 * Stores and reads sync presets, translating between SyncPresetModel and the SyncPreset entity
 * with ModelMapper. Each method looks up SyncPresetRepository, ScheduleRepository or
 * ZoneRepository from the RepositoryProvider on each call and mostly passes results through with
 * debug logging. Saving maps the model to an entity and back, while the preview and schedule
 * queries return repository results unchanged.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.SyncPresetRepository;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.zone.adapter.persistence.impl.repository.ZoneRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;

import org.modelmapper.ModelMapper;
import org.springframework.transaction.annotation.Transactional;

/**
 * Dravevan DB implementation of {@link SyncPresetPersistence}
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class SyncPresetPersistenceImpl implements SyncPresetPersistence {

    /**
     * Converts between SyncPresetModel and SyncPreset in both directions.
     */
    @NonNull
    private final ModelMapper mapper;
    @NonNull
    private final RepositoryProvider repositoryProvider;

    /**
     * The repository's return value is ignored; the result is mapped from the same entity instance
     * passed to save, so it shows whatever state that instance has afterwards. Mapping back uses
     * the runtime class of the argument, so a subclass of SyncPresetModel comes back as that
     * subclass.
     */
    @Override
    public SyncPresetModel save(@NonNull final SyncPresetModel syncPresetModel) {
        log.debug("[save] sync preset model = '{}'", syncPresetModel);

        final SyncPreset syncPreset = mapper.map(syncPresetModel, SyncPreset.class);
        repositoryProvider.lookup(SyncPresetRepository.class).save(syncPreset);

        final SyncPresetModel savedSyncedPresetModel = mapper.map(syncPreset, syncPresetModel.getClass());
        log.debug("[save] '{}'", savedSyncedPresetModel);

        return savedSyncedPresetModel;
    }

    @Override
    @Transactional
    public void delete(@NonNull final Long syncPresetId) {
        log.debug("[delete] sync preset ID = '{}'", syncPresetId);

        final SyncPresetRepository presetRepository = repositoryProvider.lookup(SyncPresetRepository.class);

        presetRepository.findById(syncPresetId).ifPresent(presetRepository::delete);

        log.debug("[delete] sync preset persistence delete finished");
    }

    /**
     * An empty result comes straight from the repository query; no default schedule is substituted
     * here.
     */
    @Override
    public Optional<Long> getScheduleId(@NonNull final Long syncPresetId) {
        log.debug("[getScheduleId] sync preset ID = '{}'", syncPresetId);
        final Optional<Long> scheduleId = repositoryProvider.lookup(SyncPresetRepository.class).getScheduleId(syncPresetId);

        log.debug("[getScheduleId] '{}'", scheduleId);

        return scheduleId;
    }

    /**
     * Returns the id of the schedule flagged as default and dereferences the lookup result
     * directly, so it expects exactly such a schedule to exist.
     */
    @Override
    public Long getDefaultScheduleId() {
        log.debug("[getDefaultScheduleId]...");
        return repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue().getId();
    }

    /**
     * Unlike save, this always maps into the base SyncPresetModel class; a missing preset gives an
     * empty Optional.
     */
    @Override
    public Optional<SyncPresetModel> getPreset(@NonNull final Long syncPresetId) {
        log.debug("[getPreset] sync preset ID = '{}'", syncPresetId);

        final Optional<SyncPresetModel> syncPresetModel = repositoryProvider
                .lookup(SyncPresetRepository.class)
                .findById(syncPresetId)
                .map(preset -> mapper.map(preset, SyncPresetModel.class));

        log.debug("[getPreset] '{}'", syncPresetModel);

        return syncPresetModel;
    }

    @Override
    public Optional<SyncPresetPreview> getPresetPreview(@NonNull final Long syncPresetId) {
        log.debug("[getPresetPreview] sync preset ID = '{}'", syncPresetId);

        final Optional<SyncPresetPreview> previewOptional
                = repositoryProvider.lookup(SyncPresetRepository.class).getPresetPreview(syncPresetId);

        log.debug("[getPresetPreview] '{}'", previewOptional);

        return previewOptional;
    }

    @Override
    public Set<SyncPresetPreview> getPresetPreviews() {
        log.debug("[getPresetPreviews] fetching previews");
        final Set<SyncPresetPreview> presetPreviews = repositoryProvider.lookup(SyncPresetRepository.class).getPresetPreviews();
        // The set is turned into an array only so the log line lists every preview.
        log.debug("[getPresetPreviews] '{}'", Arrays.toString(presetPreviews.toArray()));

        return presetPreviews;
    }

    /**
     * The resulting DomainSecurityInfo carries only the zones the repository reports as accessible
     * to the given account.
     */
    @Override
    public DomainSecurityInfo getDomainSecurityInfo(@NonNull final Long accountId) {
        log.debug("[getDomainSecurityInfo] getting domain security info");

        final DomainSecurityInfo domainSecurityInfo = DomainSecurityInfo
                .builder()
                .accessibleZones(repositoryProvider.lookup(ZoneRepository.class).getAccessibleZones(accountId))
                .build();

        log.debug("[DomainSecurityInfo] '{}'", domainSecurityInfo);

        return domainSecurityInfo;
    }

}
