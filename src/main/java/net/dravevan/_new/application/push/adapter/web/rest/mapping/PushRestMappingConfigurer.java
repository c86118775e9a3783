/*
 * Registers with a ModelMapper a type map from OutputGroupDeviceModel to DeviceInfoDto. Its
 * post-converter then sets the destination UUID from the source's device reference, after the
 * default property matching has run.
 */
package net.dravevan._new.application.push.adapter.web.rest.mapping;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.rest.get_op_result.DeviceInfoDto;
import net.dravevan._new.application.push.domain.OutputGroupDeviceModel;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public final class PushRestMappingConfigurer {

    /**
     * Receives the DeviceInfoDto already filled by the implicit mapping, overwrites only its uuid
     * and returns that same instance; a null device reference makes this throw
     * NullPointerException.
     */
    private static final Converter<OutputGroupDeviceModel, DeviceInfoDto> identityConverterToUuid =
            (context) -> {
                var destination = context.getDestination();
                destination.setUuid(context.getSource().getDeviceReference().getUuid());

                return destination;
            };

    public static void configure(@NonNull ModelMapper modelMapper) {
        configurePushModelMappingToDto(modelMapper);
    }

    private static void configurePushModelMappingToDto(ModelMapper modelMapper) {
        modelMapper
                .createTypeMap(OutputGroupDeviceModel.class, DeviceInfoDto.class)
                .setPostConverter(identityConverterToUuid);
    }

    private PushRestMappingConfigurer() {
    }
}
