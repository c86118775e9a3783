/*
 * Registers a ModelMapper type map from CredentialsModel to CredentialDto whose post-converter
 * sets identity, security flag, device counts and type on the mapped DTO, then masks the password
 * and SSH key when high security mode is on. Callers hand their ModelMapper to configure once,
 * before mapping these types.
 */
package net.dravevan._new.application.credentials.adapter.web.rest.mapping;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.credentials.adapter.web.rest.get.CredentialDto;
import net.dravevan._new.application.credentials.domain.CredentialsModel;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;
import org.modelmapper.spi.MappingContext;

public final class CredentialsRestMappingConfigurer {

    /**
     * The same five-character string replaces any non-null secret, whatever the secret's length.
     */
    private static final String PASSWORD_MASK = "*****";

    private static final Converter<CredentialsModel, CredentialDto> credentialsPostConverter = CredentialsRestMappingConfigurer::convertToCredentialDto;

    public static void configure(@NonNull ModelMapper modelMapper) {
        configureModelMappingToDto(modelMapper);
    }

    private static void configureModelMappingToDto(ModelMapper modelMapper) {
        // ModelMapper rejects a second type map for the same pair, so configure must run only once
        // per ModelMapper instance.
        modelMapper.createTypeMap(CredentialsModel.class, CredentialDto.class)
                .setPostConverter(credentialsPostConverter);
    }

    private static CredentialDto convertToCredentialDto(MappingContext<CredentialsModel, CredentialDto> context) {
        CredentialsModel model = context.getSource();
        CredentialDto destination = context.getDestination();

        destination.setUuid(model.getIdentity().getUuid());
        destination.setHighSecurityMode(model.isHighSecurityMode());
        destination.setUsedByDevices(model.getUsedByCount());
        destination.setBoundToDevices(model.getBoundCount());
        destination.setCredentialsType(model.getType());

        // With high security off, password and SSH key keep whatever the implicit property mapping
        // copied before this post-converter ran. A null secret stays null in either mode.
        if (model.isHighSecurityMode()) {

            if (Objects.nonNull(model.getPassword())) {
                destination.setPassword(PASSWORD_MASK);
            }

            if (Objects.nonNull(model.getSshKey())) {
                destination.setSshKey(PASSWORD_MASK);
            }
        }

        return destination;
    }

    private CredentialsRestMappingConfigurer() {
    }
}
