/*
 * Configures a ModelMapper so that mapping a CLI mode change password model to its REST DTO also
 * sets the DTO's UUID and hides the password of high security entries. configure registers one
 * type map whose post-converter runs after ModelMapper has filled the DTO from matching
 * properties, then patches that same DTO. configure has to run on a mapper before it maps these
 * two types, or these extra steps are not applied.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.mapping;

import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.get.CliModeChangePasswordDto;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;
import org.modelmapper.TypeMap;
import org.modelmapper.spi.MappingContext;

/**
 * Configuration helper for all mappings required by CLI mode change password REST resource.
 *
 */
public final class CliModeChangePasswordsRestMappingConfigurer {

    private static final String PASSWORD_MASK = "*****";

    /**
     * Held as a constant so each call to configure registers the same stateless converter.
     */
    private static final Converter<CliModeChangePasswordModel, CliModeChangePasswordDto> highSecurityModeAndIdentityConverter =
            CliModeChangePasswordsRestMappingConfigurer::convertToCliModeChangePasswordDto;

    private CliModeChangePasswordsRestMappingConfigurer() {
    }

    /**
     * Configures {@link ModelMapper} for purposes of the CLI mode change password REST resource.
     *
     * @param modelMapper {@link ModelMapper} to get configured.
     */
    public static void configure(@NonNull ModelMapper modelMapper) {
        configureModelMappingToDto(modelMapper);
    }

    private static void configureModelMappingToDto(ModelMapper modelMapper) {
        TypeMap<CliModeChangePasswordModel, CliModeChangePasswordDto> modelDtoTypeMap =
                modelMapper.createTypeMap(CliModeChangePasswordModel.class, CliModeChangePasswordDto.class);
        // As a post-converter it gets a destination that is already populated, so the password
        // copied by ModelMapper stays unless it is masked below.
        modelDtoTypeMap.setPostConverter(highSecurityModeAndIdentityConverter);
    }

    private static CliModeChangePasswordDto convertToCliModeChangePasswordDto(
            MappingContext<CliModeChangePasswordModel, CliModeChangePasswordDto> mappingContext
    ) {
        CliModeChangePasswordModel source = mappingContext.getSource();
        CliModeChangePasswordDto destination = mappingContext.getDestination();

        // convert identity
        destination.setUuid(source.getIdentity().getUuid());

        // convert password value if needed
        if (source.isHighSecurityMode()) {
            // For a high security model a mapped password such as "secret" becomes "*****";
            // otherwise the mapped value is kept.
            destination.setPassword(PASSWORD_MASK);
        }

        return destination;
    }

}
