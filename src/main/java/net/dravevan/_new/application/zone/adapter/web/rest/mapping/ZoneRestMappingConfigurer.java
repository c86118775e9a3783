/*
 * Registers a ZoneModel-to-ZoneDto type map on a given ModelMapper, so configure must run on that
 * mapper before it maps zones. The model's netxms proxy and remote core info objects are mapped
 * explicitly onto the DTO's proxy properties. A post-converter then copies the uuid out of the
 * model's identity.
 */
package net.dravevan._new.application.zone.adapter.web.rest.mapping;

import lombok.NonNull;

import net.dravevan._new.application.zone.adapter.web.rest.ZoneDto;
import net.dravevan._new.application.zone.domain.ZoneModel;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public final class ZoneRestMappingConfigurer {

    /**
     * Runs after the property mappings, so it fills in the DTO the mapper already built rather
     * than making a new one.
     */
    private static final Converter<ZoneModel, ZoneDto> zonePostConverter = context -> {
        final ZoneModel source = context.getSource();
        final ZoneDto destination = context.getDestination();
        destination.setUuid(source.getIdentity().getUuid());
        return destination;
    };

    public static void configure(@NonNull final ModelMapper modelMapper) {
        configureZoneModelMappingToDto(modelMapper);
    }

    private static void configureZoneModelMappingToDto(final ModelMapper modelMapper) {
        modelMapper.createTypeMap(ZoneModel.class, ZoneDto.class)
                .addMappings(mapping -> mapping.map(ZoneModel::getNetxmsProxyInfoModel, ZoneDto::setNetxmsProxy))
                .addMappings(mapping -> mapping.map(ZoneModel::getRemoteCoreInfoModel, ZoneDto::setRemoteCoreProxy))
                .setPostConverter(zonePostConverter);
    }

    private ZoneRestMappingConfigurer() {
    }
}
