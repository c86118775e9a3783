/*
 * Registers ModelMapper type maps in both directions between sync preset domain models and their
 * persistence entities. Connection details, advanced settings and credentials rely on
 * ModelMapper's implicit property matching. Going to the entity, the preset's schedule id and each
 * rule's target zone id become bare Schedule and Zone objects that carry only an id. Going back to
 * the model, a provider builds the whole SyncPresetModel through its builder and maps nested parts
 * with the same ModelMapper. Those nested map calls run only when a preset is mapped, after
 * configure has registered every type map.
 */
package net.dravevan._new.application.sync.adapter.persistence.impl.mapping;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.sync.domain.preset.NmsAdvancedSettingsModel;
import net.dravevan._new.application.sync.domain.preset.NmsConnectionDetailsModel;
import net.dravevan._new.application.sync.domain.preset.NmsCredentialsModel;
import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan._new.application.sync.domain.preset.SyncRuleModel;
import net.dravevan.schema.Schedule;
import net.dravevan.schema.Zone;
import net.dravevan.data.schema.job.sync.preset.NmsAdvancedSettings;
import net.dravevan.data.schema.job.sync.preset.NmsConnectionDetails;
import net.dravevan.data.schema.job.sync.preset.NmsCredentials;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.job.sync.preset.SyncRule;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;
import org.modelmapper.Provider;
import org.modelmapper.spi.MappingContext;

/**
 * Sync entity mapping utility.
 */
public final class SyncEntityMappingConfigurer {

    /**
     * Configure {@link ModelMapper} instance.
     *
     * @param modelMapper input/output instance that will be configured
     */
    public static void configure(@NonNull final ModelMapper modelMapper) {
        // Registers the model-to-entity maps first, then the entity-to-model maps, all on the same
        // instance. The nested maps that the preset provider relies on are therefore in place
        // before any mapping runs.
        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
    }

    /**
     * Configure Model<->Entity mappings.
     *
     * @param modelMapper input/output instance that will be configured
     */
    private static void configureModelToEntityMapping(@NonNull final ModelMapper modelMapper) {
        // Turns a schedule id into a Schedule that has only its id set, so the entity refers to an
        // existing schedule without loading it. For example, id 12 gives a Schedule with id 12 and
        // no other data.
        final Converter<Long, Schedule> idToEntityConverter = new Converter<>() {
            @Override
            public Schedule convert(MappingContext<Long, Schedule> context) {
                Long source = context.getSource();
                if (source != null) {
                    Schedule schedule = new Schedule();
                    schedule.setId(source);
                    return schedule;
                }

                // A preset without a schedule id gets a null schedule rather than an empty
                // Schedule object.
                return null;
            }
        };

        // Builds each SyncRule with createAndInitializeSyncRule and collects them into a
        // LinkedHashSet that keeps the source's iteration order. The source set must not be null,
        // because stream() is called on it directly. The SyncPreset map below uses this converter
        // for syncRules and idToEntityConverter for the schedule.
        final Converter<Set<SyncRuleModel>, Set<SyncRule>> syncRuleEntityConverter = new Converter<>() {
            @Override
            public Set<SyncRule> convert(MappingContext<Set<SyncRuleModel>, Set<SyncRule>> context) {
                return context.getSource().stream()
                        .map(SyncEntityMappingConfigurer::createAndInitializeSyncRule)
                        .collect(Collectors.toCollection(LinkedHashSet::new));
            }
        };

        //model to entity - connectionDetails
        modelMapper.createTypeMap(NmsConnectionDetailsModel.class, NmsConnectionDetails.class);

        //model to entity - advancedSettings
        modelMapper.createTypeMap(NmsAdvancedSettingsModel.class, NmsAdvancedSettings.class);

        //model to entity - nmsCredentials
        modelMapper.createTypeMap(NmsCredentialsModel.class, NmsCredentials.class);

        //model to entity
        modelMapper.createTypeMap(SyncPresetModel.class, SyncPreset.class)
                .addMappings(mapping -> mapping.using(idToEntityConverter)
                        .map(SyncPresetModel::getScheduleId,
                                (destination, value) -> ((SyncPreset) destination).setSchedule((Schedule) value)))
                .addMappings(mapping -> mapping.using(syncRuleEntityConverter)
                        .map(SyncPresetModel::getSyncRules,
                                (destination, value) -> ((SyncPreset) destination).setSyncRules((Set) value)));
    }

    /**
     * Configure Entity<->Model mappings.
     *
     * @param modelMapper input/output instance that will be configured
     */
    private static void configureEntityToModelMapping(@NonNull final ModelMapper modelMapper) {
        // Builds the rule model by hand from id, create time, sync source and the target zone's
        // id. The rule's toZone must be non-null, since getId() is called on it directly.
        final Converter<SyncRule, SyncRuleModel> syncRuleModelConverter = new Converter<>() {
            @Override
            public SyncRuleModel convert(MappingContext<SyncRule, SyncRuleModel> context) {
                SyncRule source = context.getSource();

                return SyncRuleModel.internalBuilder()
                        .id(source.getId())
                        .createTime(source.getCreateTime())
                        .syncFrom(source.getSyncFrom())
                        .toZoneId(source.getToZone().getId())
                        .build();
            }
        };

        //SyncRule to SyncRuleModel
        modelMapper.createTypeMap(SyncRule.class, SyncRuleModel.class)
                .setConverter(syncRuleModelConverter);

        //Entity to model - connectionDetails
        modelMapper.createTypeMap(NmsConnectionDetails.class, NmsConnectionDetailsModel.class);

        //Entity to model - advancedSettings
        modelMapper.createTypeMap(NmsAdvancedSettings.class, NmsAdvancedSettingsModel.class);

        //Entity to model - credentials
        modelMapper.createTypeMap(NmsCredentials.class, NmsCredentialsModel.class);

        //Entity to model
        modelMapper.createTypeMap(SyncPreset.class, SyncPresetModel.class)
                .setProvider(new Provider<SyncPresetModel>() {
                    @Override
                    public SyncPresetModel get(Provider.ProvisionRequest<SyncPresetModel> request) {
                        // The request source is the SyncPreset being mapped. The cast is safe
                        // because this provider is registered only on the SyncPreset to
                        // SyncPresetModel type map.
                        SyncPreset source = (SyncPreset) request.getSource();

                        SyncPresetModel.SyncPresetModelBuilder builder = SyncPresetModel.internalBuilder();
                        // Advanced settings and connection details are optional: when the entity
                        // has none, the builder field is left unset instead of being mapped.
                        if (source.getAdvancedSettings() != null) {
                            builder.advancedSettings(modelMapper.map(source.getAdvancedSettings(), NmsAdvancedSettingsModel.class));
                        }
                        if (source.getConnectionDetails() != null) {
                            builder.connectionDetails(modelMapper.map(source.getConnectionDetails(), NmsConnectionDetailsModel.class));
                        }

                        // Credentials and sync rules are mapped with no null check, so the entity
                        // is expected to carry both. Each rule goes through the SyncRule type map
                        // and its converter above, and the results keep entity order in a
                        // LinkedHashSet. scheduleId becomes null when no schedule is attached.
                        builder.importerType(source.getImporterType())
                                .credentials(modelMapper.map(source.getCredentials(), NmsCredentialsModel.class))
                                .syncRules(source.getSyncRules()
                                        .stream()
                                        .map(r -> modelMapper.map(r, SyncRuleModel.class))
                                        .collect(Collectors.toCollection(LinkedHashSet::new)))
                                .id(source.getId())
                                .createTime(source.getCreateTime())
                                .version(source.getVersion())
                                .lastSyncTime(source.getLastSyncTime())
                                .scheduleId(source.getSchedule() == null ? null : source.getSchedule().getId())
                                .trackDefaultSchedule(source.getTrackDefaultSchedule());

                        return builder.build();
                    }
                });
    }

    /**
     * Create a new instance of {@link SyncRule} based on the input {@link SyncRuleModel}.
     * The input's data are used to initialize the instance.
     *
     * @param syncRuleModel input object used to initialize the new instance
     * @return new initialized instance, never null
     */
    private static SyncRule createAndInitializeSyncRule(final SyncRuleModel syncRuleModel) {
        // Builds a fresh entity on every call, copying id, create time and sync source from the
        // model.
        SyncRule syncRule = new SyncRule();

        syncRule.setId(syncRuleModel.getId());
        syncRule.setCreateTime(syncRuleModel.getCreateTime());

        // The zone is a stub that carries only the id. For example, a toZoneId of 7 gives a Zone
        // with id 7 and every other field unset.
        Zone z = new Zone();
        z.setId(syncRuleModel.getToZoneId());
        syncRule.setToZone(z);

        syncRule.setSyncFrom(syncRuleModel.getSyncFrom());

        return syncRule;
    }

    /**
     * Private, so this static-only holder cannot be instantiated.
     */
    private SyncEntityMappingConfigurer() {
        //utility
    }
}
