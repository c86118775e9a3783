/*
 * Registers two ModelMapper type maps between the change-password domain model and its persistence
 * entity, each finished by a post-converter that moves identity data the ordinary property
 * matching does not handle. Going to the entity, the id and uuid are copied out of the model's
 * Identity only when one is present. Going back, a new Identity is always built from the entity's
 * id and uuid. Both maps are created in one call to configure, so it is meant to run once per
 * ModelMapper.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.mapping;

import java.util.Objects;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

@UtilityClass
public class CliModeChangePasswordEntityMappingConfigurer {

    /**
     * Runs after the property mapping has filled the destination entity; when the model has no
     * identity, the entity's id and uuid are left as they are.
     */
    private static final Converter<CliModeChangePasswordModel, CliModeChangePasswordEntity> IDENTITY_TO_ENTITY_CONVERTER = (context) -> {

        Identity identity = context.getSource().getIdentity();
        CliModeChangePasswordEntity entity = context.getDestination();

        if (Objects.nonNull(identity)) {
            entity.setId(identity.getId());
            entity.setUuid(identity.getUuid());
        }

        return entity;
    };

    /**
     * There is no null check here: the entity's id and uuid are passed to Identity.of as they are,
     * and the result replaces any identity the property mapping set.
     */
    private static final Converter<CliModeChangePasswordEntity, CliModeChangePasswordModel> IDENTITY_TO_MODEL_CONVERTER = (context) -> {

        CliModeChangePasswordEntity entity = context.getSource();
        CliModeChangePasswordModel model = context.getDestination();

        model.setIdentity(Identity.of(entity.getId(), entity.getUuid()));

        return model;
    };

    public void configure(@NonNull ModelMapper modelMapper) {

        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
    }

    private void configureModelToEntityMapping(ModelMapper modelMapper) {

        modelMapper
                .createTypeMap(CliModeChangePasswordModel.class, CliModeChangePasswordEntity.class)
                .setPostConverter(IDENTITY_TO_ENTITY_CONVERTER);
    }

    private void configureEntityToModelMapping(ModelMapper modelMapper) {

        modelMapper
                .createTypeMap(CliModeChangePasswordEntity.class, CliModeChangePasswordModel.class)
                .setPostConverter(IDENTITY_TO_MODEL_CONVERTER);
    }
}
