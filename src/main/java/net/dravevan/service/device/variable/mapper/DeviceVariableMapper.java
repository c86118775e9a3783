/*
 * Converts device variables between DTOs and entities using the injected ModelMapper. After
 * construction, init registers a type map in each direction on that mapper and stores it in a
 * static field that the getters return. toEntity maps the fields and then sets the device id from
 * the identifier. toDTO maps the entity into the DTO builder and attaches the identifier before
 * building. toDataDTO applies toDTO to each entity and wraps the set with the same identifier.
 */
package net.dravevan.service.device.variable.mapper;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.dto.variable.DeviceIdentifier;
import net.dravevan.dto.variable.DeviceVariable;
import net.dravevan.dto.variable.DeviceVariablesData;
import net.dravevan.data.schema.device.DeviceVariableEntity;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeMap;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DeviceVariableMapper {

    /**
     * Static, written only by init; stays null until init has run on an instance.
     */
    private static TypeMap<DeviceVariable, DeviceVariableEntity> TYPE_MAP_TO_ENTITY;

    private static TypeMap<DeviceVariableEntity, DeviceVariable> TYPE_MAP_TO_DTO;

    private final ModelMapper mapper;

    /**
     * Runs after injection, so the mapper field is set before the type maps are created on it.
     */
    @PostConstruct
    protected void init() {
        registerTypeMapToDTO(mapper);
        registerTypeMapToEntity(mapper);
    }

    private static void registerTypeMapToEntity(@NonNull final ModelMapper mapper) {
        TYPE_MAP_TO_ENTITY = mapper.createTypeMap(DeviceVariable.class, DeviceVariableEntity.class);
    }

    private static void registerTypeMapToDTO(@NonNull final ModelMapper mapper) {
        TYPE_MAP_TO_DTO = mapper.createTypeMap(DeviceVariableEntity.class, DeviceVariable.class);
    }

    public DeviceVariableEntity toEntity(@NonNull DeviceIdentifier deviceIdentifier, @NonNull DeviceVariable dto) {
        DeviceVariableEntity entity = mapper.map(dto, DeviceVariableEntity.class);
        // An identifier without a device id leaves the entity's deviceID null.
        entity.setDeviceID(deviceIdentifier.getDeviceID().orElse(null));

        return entity;
    }

    public DeviceVariable toDTO(@NonNull DeviceIdentifier deviceIdentifier, @NonNull DeviceVariableEntity entity) {
        return toDTOInternal(entity)
                .deviceIdentifier(deviceIdentifier)
                .build();
    }

    /**
     * Maps into the builder rather than the built DTO so that toDTO can still add the identifier
     * before build.
     */
    private DeviceVariable.DeviceVariableBuilder toDTOInternal(@NonNull DeviceVariableEntity entity) {
        return mapper.map(entity, DeviceVariable.DeviceVariableBuilder.class);
    }

    /**
     * Collected into a Set, so DTOs that are equal under DeviceVariable's equality collapse into
     * one entry.
     */
    public DeviceVariablesData toDataDTO(@NonNull DeviceIdentifier deviceIdentifier, @NonNull Collection<DeviceVariableEntity> deviceVariableEntities) {
        Set<DeviceVariable> deviceVariables = deviceVariableEntities.stream()
                .map(entity -> toDTO(deviceIdentifier, entity))
                .collect(Collectors.toSet());

        return DeviceVariablesData.of(deviceIdentifier, deviceVariables);
    }

    /**
     * Returns null if called before init has run.
     */
    public TypeMap<DeviceVariable, DeviceVariableEntity> getTypeMapToEntity() {
        return TYPE_MAP_TO_ENTITY;
    }

    public TypeMap<DeviceVariableEntity, DeviceVariable> getTypeMapToDto() {
        return TYPE_MAP_TO_DTO;
    }
}
