/*
 * Registers two ModelMapper type maps between the credentials domain model and the device
 * credential entity. Each has a post-converter that sets the identity after ModelMapper's own
 * property matching has filled the destination. Model to entity copies id and uuid out of the
 * model's Identity only when one is present. Entity to model always builds a fresh Identity from
 * the entity's id and uuid. configure must run on a ModelMapper before it maps either pair of
 * types.
 */
package net.dravevan._new.application.credentials.adapter.persistence.impl.mapping;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.credentials.domain.CredentialsModel;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public final class CredentialsEntityMappingConfigurer {

    public static void configure(@NonNull final ModelMapper modelMapper) {

        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
    }


    /**
     * When the model has no identity, id and uuid are left as the property matching produced them,
     * so a model without identity gives an entity with no identity of its own.
     */
    private static final Converter<CredentialsModel, DeviceCredentialEntity> IDENTITY_TO_ENTITY_CONVERTER =
            context -> {

                final Identity identity = context.getSource().getIdentity();
                final DeviceCredentialEntity entity = context.getDestination();

                if (Objects.nonNull(identity)) {
                    entity.setId(identity.getId());
                    entity.setUuid(identity.getUuid());
                }

                return entity;
            };

    private static void configureModelToEntityMapping(final ModelMapper modelMapper) {
        modelMapper.createTypeMap(CredentialsModel.class, DeviceCredentialEntity.class)
                .setPostConverter(IDENTITY_TO_ENTITY_CONVERTER);
    }

    /**
     * Runs after property matching and always replaces the model's identity, even when the
     * entity's id or uuid is null.
     */
    private static final Converter<DeviceCredentialEntity, CredentialsModel> IDENTITY_TO_MODEL_CONVERTER =
            context -> {

                final DeviceCredentialEntity entity = context.getSource();
                final CredentialsModel model = context.getDestination();

                model.setIdentity(Identity.of(entity.getId(), entity.getUuid()));

                return model;
            };

    private static void configureEntityToModelMapping(final ModelMapper modelMapper) {
        modelMapper.createTypeMap(DeviceCredentialEntity.class, CredentialsModel.class)
                .setPostConverter(IDENTITY_TO_MODEL_CONVERTER);
    }

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private CredentialsEntityMappingConfigurer() {

    }
}
