/*
 * Registers two ModelMapper type maps, entity to model and model to entity, between TagEntity and
 * TagModel. Each type map uses a provider method here that builds the destination instance by
 * hand. Calling configure once on a mapper sets up both directions, so the same mapper can convert
 * tags either way.
 */
package net.dravevan._new.application.tag.adapter.persistence.impl.mapping;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.tag.TagModel;
import net.dravevan.data.repository.tag.TagUsageStatisticsModel;
import net.dravevan.data.schema.backup.BackupStrippingPolicy;
import net.dravevan.data.schema.tag.TagEntity;

import org.modelmapper.ModelMapper;
import org.modelmapper.Provider;

public final class TagEntityMappingConfigurer {

    public static void configure(@NonNull ModelMapper modelMapper) {
        configureEntityToModelMapping(modelMapper);
        configureModelToEntityMapping(modelMapper);
    }

    private static void configureEntityToModelMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(TagEntity.class, TagModel.class)
                .setProvider(TagEntityMappingConfigurer::buildTagModel);
    }

    private static void configureModelToEntityMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(TagModel.class, TagEntity.class)
                .setProvider(TagEntityMappingConfigurer::buildTagEntity);
    }

    /**
     * Builds the entity for a model. A null stripping policy falls back to DEFAULT. Id and uuid
     * are copied only when the model has an identity, so a model for a tag not yet saved gives an
     * entity with id and uuid unset.
     */
    private static TagEntity buildTagEntity(Provider.ProvisionRequest<TagEntity> request) {
        TagModel model = (TagModel) request.getSource();

        TagEntity entity = new TagEntity();

        BackupStrippingPolicy backupStrippingPolicy = model.getBackupStrippingPolicy();

        entity.setStripSensitiveDataPolicy(backupStrippingPolicy == null ?
                BackupStrippingPolicy.DEFAULT :
                backupStrippingPolicy);

        Identity identity = model.getIdentity();

        if (Objects.nonNull(identity)) {
            entity.setId(identity.getId());
            entity.setUuid(identity.getUuid());
        }

        return entity;
    }

    /**
     * Statistics are built only when all three counts are non-null. For example, counts of 3, 2
     * and null give a model with null statistics rather than a partial object. Identity is always
     * set from the entity's id and uuid, and a null stripping policy falls back to DEFAULT.
     */
    private static TagModel buildTagModel(Provider.ProvisionRequest<TagModel> request) {
        TagEntity source = (TagEntity) request.getSource();

        TagUsageStatisticsModel tagUsageStatisticsModel = null;

        if (Objects.nonNull(source.getDirectlyTaggedDevicesCount())
                && Objects.nonNull(source.getByZoneTaggedDevicesCount())
                && Objects.nonNull(source.getPushPresetsCount())) {

            tagUsageStatisticsModel = new TagUsageStatisticsModel(
                    source.getDirectlyTaggedDevicesCount(),
                    source.getByZoneTaggedDevicesCount(),
                    source.getPushPresetsCount());
        }

        TagModel tagModel = new TagModel();

        tagModel.setIdentity(Identity.of(source.getId(), source.getUuid()));
        tagModel.setCreateTime(source.getCreateTime());
        tagModel.setName(source.getName());

        tagModel.setBackupStrippingPolicy(source.getStripSensitiveDataPolicy() == null ?
                BackupStrippingPolicy.DEFAULT :
                source.getStripSensitiveDataPolicy());

        tagModel.setTagUsageStatisticsModel(tagUsageStatisticsModel);

        return tagModel;
    }

    /**
     * Private so the class is used only through its static configure method.
     */
    private TagEntityMappingConfigurer() {
    }
}
