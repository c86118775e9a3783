/*
 * Registers two-way ModelMapper type maps between ApiTokenModel and ApiTokenEntity. Each map has a
 * post-converter that runs after ModelMapper's own property mapping to copy identity data between
 * the model's single Identity and the entity's separate id and uuid fields. Call configure on a
 * mapper before it maps these types.
 */
package net.dravevan._new.application.api_token.adapter.persistence.impl.mapping;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.api_token.domain.ApiTokenModel;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.system.ApiTokenEntity;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public final class ApiTokenEntityMappingConfigurer {

    private static final Converter<ApiTokenModel, ApiTokenEntity> IDENTITY_TO_ENTITY_CONVERTER = context -> {
        ApiTokenModel apiTokenModel = context.getSource();

        Identity identity = apiTokenModel.getIdentity();
        ApiTokenEntity destinationEntity = context.getDestination();

        // With no Identity, the entity keeps whatever id and uuid the standard mapping gave it, so
        // a new model can map to an entity without an id.
        if (Objects.nonNull(identity)) {
            destinationEntity.setId(identity.getId());
            destinationEntity.setUuid(identity.getUuid());
        }

        return destinationEntity;
    };

    private static final Converter<ApiTokenEntity, ApiTokenModel> IDENTITY_TO_MODEL_CONVERTER = context -> {
        ApiTokenEntity apiTokenEntity = context.getSource();
        ApiTokenModel destinationModel = context.getDestination();

        // Runs with no null check, so the model's Identity always comes from the entity's current
        // id and uuid.
        destinationModel.setIdentity(Identity.of(apiTokenEntity.getId(), apiTokenEntity.getUuid()));

        return destinationModel;
    };

    /**
     * Registers both directions because the create, update and list paths may map either way.
     */
    public static void configure(@NonNull ModelMapper modelMapper) {
        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
    }

    private static void configureModelToEntityMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(ApiTokenModel.class, ApiTokenEntity.class)
                .setPostConverter(IDENTITY_TO_ENTITY_CONVERTER);
    }

    private static void configureEntityToModelMapping(ModelMapper modelMapper) {
        modelMapper.createTypeMap(ApiTokenEntity.class, ApiTokenModel.class)
                .setPostConverter(IDENTITY_TO_MODEL_CONVERTER);
    }

    private ApiTokenEntityMappingConfigurer() {
    }
}
