/*
 * Registers ModelMapper type maps that translate push presets, their output groups, devices and
 * advanced settings between domain models, persistence entities and read projections. The public
 * configure entry point creates model-to-entity maps, then entity-to-model maps, then
 * entity-to-projection maps, each through a small static helper. Most maps rely on ModelMapper's
 * implicit property matching and add stateless converters held as constants. Some converters
 * override single properties; post-converters patch identity fields or replace the result after
 * implicit mapping has run. Every helper calls createTypeMap, so configure runs once per
 * ModelMapper, and a repeated call would try to create type maps that already exist.
 */
package net.dravevan._new.application.push.adapter.persistence.impl.mapping;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.push.domain.OutputGroupDeviceModel;
import net.dravevan._new.application.push.domain.PushOutputGroupModel;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan._new.application.push.domain.PushPresetModel;
import net.dravevan._new.application.push.use_case.preset_get_output_group_device.OutputGroupDeviceProjection;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.job.push.output_group.PushOutputGroupProjection;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.Hibernate;
import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public final class PushEntityMappingConfigurer {

    /**
     * Runs as a post-converter after implicit mapping, so it receives the already filled entity
     * and only overwrites id and uuid from the model's identity. With no identity, the entity
     * keeps whatever implicit mapping left.
     */
    private static final Converter<PushPresetModel, PushPresetEntity> IDENTITY_TO_ENTITY_CONVERTER = context -> {
        final Identity identity = context.getSource().getIdentity();
        final PushPresetEntity entity = context.getDestination();
        if (Objects.nonNull(identity)) {
            entity.setId(identity.getId());
            entity.setUuid(identity.getUuid());
        }

        return entity;
    };

    /**
     * Builds a bare schedule that holds only the model's schedule id; no other schedule field is
     * set. The mapping that uses it is guarded, so a null id leaves the entity's schedule unset.
     */
    private static final Converter<Long, ScheduleEntity> LONG_TO_SCHEDULE_ENTITY_CONVERTER = context -> {
        ScheduleEntity schedule = new ScheduleEntity();
        schedule.setId(context.getSource());
        return schedule;
    };

    /**
     * Device references sent to the entity carry only the uuid from the identity, while group
     * references below carry only the id.
     */
    private static final Converter<Identity, DeviceEntity> IDENTITY_DEVICE_CONVERTER = context -> {
        final DeviceEntity device = new DeviceEntity();
        device.setUuid(context.getSource().getUuid());
        return device;
    };

    private static final Converter<Identity, PushOutputGroupEntity> OUTPUT_GROUP_REFERENCE_CONVERTER = context -> {
        final PushOutputGroupEntity pushOutputGroup = new PushOutputGroupEntity();
        pushOutputGroup.setId(context.getSource().getId());
        return pushOutputGroup;
    };

    /**
     * Post-converter for advanced settings: it copies just the identity id onto the implicitly
     * mapped entity and leaves the entity untouched when the model has no identity.
     */
    private static final Converter<PushPresetAdvancedSettingsModel, PushAdvancedSettingsEntity> IDENTITY_ADVANCE_SETTINGS_TO_ENTITY_CONVERTER = context -> {
        final PushPresetAdvancedSettingsModel source = context.getSource();
        final PushAdvancedSettingsEntity destination = context.getDestination();
        if (Objects.nonNull(source.getIdentity())) {
            destination.setId(source.getIdentity().getId());
        }

        return destination;
    };

    /**
     * Ignores the destination ModelMapper built and returns a fresh projection, so only the id,
     * name, device count and output decoded as a UTF-8 string reach the result.
     */
    private static final Converter<PushOutputGroupEntity, PushOutputGroupProjection> PUSH_OUTPUT_GROUP_CONVERTER = context -> {
        final PushOutputGroupEntity source = context.getSource();

        return PushOutputGroupProjection
                .builder()
                .id(source.getId())
                .name(source.getName())
                .devicesCount(source.getDevicesCount())
                .output(source.getOutputAsUTF8String())
                .build();
    };

    /**
     * Uses the same replace-the-result approach as the group projection: only the address,
     * description and managed flag are carried over.
     */
    private static final Converter<OutputGroupDeviceEntity, OutputGroupDeviceProjection> OUTPUT_GROUP_DEVICE_CONVERTER = context -> {
        final OutputGroupDeviceEntity source = context.getSource();

        return OutputGroupDeviceProjection
                .builder()
                .address(source.getAddress())
                .description(source.getDescription())
                .managed(source.isManaged())
                .build();
    };

    /**
     * Inverse of the long-to-schedule converter: it reduces the schedule to its id. Its mapping
     * runs only for a non-null schedule, so getSource is not null here.
     */
    private static final Converter<ScheduleEntity, Long> SCHEDULE_ENTITY_TO_LONG_CONVERTER = context -> {
        final ScheduleEntity schedule = context.getSource();
        return schedule.getId();
    };

    /**
     * Always rebuilds the model identity from both the entity id and uuid, replacing any identity
     * that implicit mapping produced.
     */
    private static final Converter<PushPresetEntity, PushPresetModel> IDENTITY_CONVERTER_TO_MODEL = context -> {
        final PushPresetEntity entity = context.getSource();
        final PushPresetModel model = context.getDestination();

        model.setIdentity(Identity.of(entity.getId(), entity.getUuid()));
        return model;
    };

    /**
     * Replaces the destination set with a new HashSet of device uuids. Duplicates collapse, so two
     * devices that share one uuid yield a single entry. When the source is null, the existing
     * destination is returned unchanged.
     */
    private static final Converter<Set<DeviceEntity>, Set<String>> DEVICE_TO_UUID_CONVERTER = context -> {
        Set<String> destination = context.getDestination();
        if(context.getSource() != null) {
            destination = context.getSource()
                    .stream()
                    .map(DeviceEntity::getUuid)
                    .collect(Collectors.toCollection(HashSet::new));
        }
        return destination;
    };

    /**
     * Tag counterpart of the device converter, with the same null and duplicate handling.
     */
    private static final Converter<Set<TagEntity>, Set<String>> TAG_TO_UUID_CONVERTER = context -> {
        Set<String> destination = context.getDestination();
        if(context.getSource() != null) {
            destination = context.getSource()
                    .stream()
                    .map(TagEntity::getUuid)
                    .collect(Collectors.toCollection(HashSet::new));
        }
        return destination;
    };

    /**
     * Builds output group models by hand instead of through a type map. The mapping guard ensures
     * the source set is non-null and initialized. Each group's device set and preset are
     * dereferenced without checks, so both must be non-null.
     */
    private static final Converter<Set<PushOutputGroupEntity>, Set<PushOutputGroupModel>> PUSH_OUTPUT_GROUP_TO_MODEL_CONVERTER = context -> {
        Set<PushOutputGroupEntity> source = context.getSource();
        Set<PushOutputGroupModel> pushOutputGroupModels = new HashSet<>();
        for (PushOutputGroupEntity pushOutputGroup : source) {
            Set<OutputGroupDeviceEntity> outputGroupDevices = pushOutputGroup.getOutputGroupDevices();
            Set<OutputGroupDeviceModel> outputGroupDeviceModels = outputGroupDevices.stream().map(outputGroupDevice -> {
                OutputGroupDeviceModel outputGroupDeviceModel = new OutputGroupDeviceModel();
                // The group reference carries only the id. The device reference carries only the
                // uuid, or the address for an entry with no linked device (a device not found).
                outputGroupDeviceModel.setOutputGroupReference(Identity.of(pushOutputGroup.getId()));
                // For example, an entry with address A and no linked device gets a reference built
                // from A alone, while an entry linked to device D gets D's uuid.
                outputGroupDeviceModel.setDeviceReference(outputGroupDevice.getDevice() == null
                        ? Identity.of(outputGroupDevice.getAddress())
                        : Identity.of(outputGroupDevice.getDevice().getUuid()));
                outputGroupDeviceModel.setAddress(outputGroupDevice.getAddress());
                outputGroupDeviceModel.setDescription(outputGroupDevice.getDescription());

                return outputGroupDeviceModel;
            }).collect(Collectors.toCollection(HashSet::new));

            PushOutputGroupModel pushOutputGroupModel = new PushOutputGroupModel();
            // The group model points back at its preset through the preset's id and uuid. Its
            // output is the stored bytes read back as a UTF-8 string.
            pushOutputGroupModel.setPushPresetReference(Identity.of(pushOutputGroup.getPushPreset().getId(), pushOutputGroup.getPushPreset().getUuid()));
            pushOutputGroupModel.setName(pushOutputGroup.getName());
            pushOutputGroupModel.setOutput(pushOutputGroup.getOutputAsUTF8String());
            pushOutputGroupModel.setDevices(outputGroupDeviceModels);

            pushOutputGroupModels.add(pushOutputGroupModel);
        }

        return pushOutputGroupModels;

    };

    /**
     * Sets the model identity from the entity id only; no uuid is copied for advanced settings.
     */
    private static final Converter<PushAdvancedSettingsEntity, PushPresetAdvancedSettingsModel> IDENTITY_ADVANCE_SETTINGS_TO_MODEL_CONVERTER = context -> {
        final PushPresetAdvancedSettingsModel destination = context.getDestination();
        destination.setIdentity(Identity.of(context.getSource().getId()));

        return destination;
    };

    /**
     * Entry point. It needs a non-null ModelMapper, because Lombok throws NullPointerException
     * otherwise, and it registers all three directions on that mapper in one pass.
     */
    public static void configure(@NonNull ModelMapper modelMapper) {
        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
        configureEntityToProjectionMapping(modelMapper);
    }

    private static void configureModelToEntityMapping(ModelMapper modelMapper) {
        configurePushPresetModelToEntityMapping(modelMapper);
        configurePushOutputGroupModelToEntityMapping(modelMapper);
        configureOutputGroupDeviceModelToEntityMapping(modelMapper);
        configurePushAdvancedSettingsModelToEntityMapping(modelMapper);
    }

    /**
     * Schedule, advanced settings and output groups are mapped only when the model value is
     * non-null, so a null in the model is not written onto the entity. Device and tag targets are
     * skipped entirely, so this map never sets them on the entity. Identity is applied last by the
     * post-converter.
     */
    private static void configurePushPresetModelToEntityMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(PushPresetModel.class, PushPresetEntity.class)
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                        .using(LONG_TO_SCHEDULE_ENTITY_CONVERTER)
                        .map(PushPresetModel::getScheduleId, PushPresetEntity::setSchedule))
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                        .map(PushPresetModel::getAdvancedSettingsModel, PushPresetEntity::setPushAdvancedSettings))
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                        .map(PushPresetModel::getOutputGroups, PushPresetEntity::setOutputGroups))
                .addMappings(mapping -> mapping.skip(PushPresetModel::getDeviceTargets, PushPresetEntity::setDeviceTargets))
                .addMappings(mapping -> mapping.skip(PushPresetModel::getTagTargets, PushPresetEntity::setTagTargets))
                .setPostConverter(IDENTITY_TO_ENTITY_CONVERTER);
    }

    private static void configurePushOutputGroupModelToEntityMapping(ModelMapper modelMapper) {
        // Output is stored as bytes: the model value's toString encoded in UTF-8. The
        // entity-to-model side decodes it back with getOutputAsUTF8String.
        modelMapper.createTypeMap(PushOutputGroupModel.class, PushOutputGroupEntity.class)
                .addMappings(mapping -> mapping.using(
                                context -> context.getSource().toString().getBytes(StandardCharsets.UTF_8)
                        ).map(PushOutputGroupModel::getOutput, PushOutputGroupEntity::setOutput)
                )
        ;
    }

    private static void configureOutputGroupDeviceModelToEntityMapping(ModelMapper modelMapper) {
        // Both references become bare entities built from the model identities rather than rows
        // looked up from storage.
        modelMapper.createTypeMap(OutputGroupDeviceModel.class, OutputGroupDeviceEntity.class)
                .addMappings(mapping ->
                        mapping.using(OUTPUT_GROUP_REFERENCE_CONVERTER)
                                .map(OutputGroupDeviceModel::getOutputGroupReference, OutputGroupDeviceEntity::setPushOutputGroup)
                )
                .addMappings(mapping ->
                        mapping.using(IDENTITY_DEVICE_CONVERTER)
                                .map(OutputGroupDeviceModel::getDeviceReference, OutputGroupDeviceEntity::setDevice)
                )
        ;
    }

    private static void configurePushAdvancedSettingsModelToEntityMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(PushPresetAdvancedSettingsModel.class, PushAdvancedSettingsEntity.class)
                .setPostConverter(IDENTITY_ADVANCE_SETTINGS_TO_ENTITY_CONVERTER);
    }

    private static void configureEntityToModelMapping(ModelMapper modelMapper) {
        configurePushPresetEntityToModelMapping(modelMapper);
        configurePushAdvancedSettingsEntityToModelMapping(modelMapper);
    }

    /**
     * The three collection mappings also require Hibernate.isInitialized, so a lazy collection
     * that is not yet loaded is skipped and the model field stays unset. This avoids triggering a
     * load, which would fail outside an open session. Schedule and advanced settings only require
     * a non-null value.
     */
    private static void configurePushPresetEntityToModelMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(PushPresetEntity.class, PushPresetModel.class)
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                        .using(SCHEDULE_ENTITY_TO_LONG_CONVERTER)
                        .map(PushPresetEntity::getSchedule, PushPresetModel::setScheduleId))
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                                .map(PushPresetEntity::getPushAdvancedSettings, PushPresetModel::setAdvancedSettingsModel)
                )
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null && Hibernate.isInitialized(context.getSource()))
                        .using(PUSH_OUTPUT_GROUP_TO_MODEL_CONVERTER)
                        .map(PushPresetEntity::getOutputGroups, PushPresetModel::setOutputGroups))
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null && Hibernate.isInitialized(context.getSource()))
                        .using(DEVICE_TO_UUID_CONVERTER)
                        .map(PushPresetEntity::getDeviceTargets, PushPresetModel::setDeviceTargets))
                .addMappings(mapping -> mapping.when(context -> context.getSource() != null && Hibernate.isInitialized(context.getSource()))
                        .using(TAG_TO_UUID_CONVERTER)
                        .map(PushPresetEntity::getTagTargets, PushPresetModel::setTagTargets))
                .setPostConverter(IDENTITY_CONVERTER_TO_MODEL)
        ;
    }

    private static void configurePushAdvancedSettingsEntityToModelMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(PushAdvancedSettingsEntity.class, PushPresetAdvancedSettingsModel.class)
                .setPostConverter(IDENTITY_ADVANCE_SETTINGS_TO_MODEL_CONVERTER);
    }

    private static void configureEntityToProjectionMapping(ModelMapper modelMapper) {
        configureOutputGroupEntityToProjectionMapping(modelMapper);
        configureOutputGroupDeviceEntityToProjectionMapping(modelMapper);
    }

    private static void configureOutputGroupEntityToProjectionMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(PushOutputGroupEntity.class, PushOutputGroupProjection.class)
                .setPostConverter(PUSH_OUTPUT_GROUP_CONVERTER)
        ;
    }

    private static void configureOutputGroupDeviceEntityToProjectionMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(OutputGroupDeviceEntity.class, OutputGroupDeviceProjection.class)
                .setPostConverter(OUTPUT_GROUP_DEVICE_CONVERTER)
        ;
    }

    /**
     * The class has only static members, so the private constructor blocks instantiation.
     */
    private PushEntityMappingConfigurer() {
        // DO NOT USE THIS CONSTRUCTOR
    }

}
