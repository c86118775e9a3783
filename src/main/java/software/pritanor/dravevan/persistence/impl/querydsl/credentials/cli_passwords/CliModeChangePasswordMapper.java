/*
 * MapStruct mapping contract between the CLI mode change password entity and its SPI model. Each
 * @Mapping pairs a property with the same-named one on the other side. Both methods list the same
 * ten properties, so renaming a property on either type must be reflected in both lists.
 * CliModeChangePasswordMapperImpl implements both methods with these ten properties and is the
 * registered Spring component.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials.cli_passwords;

import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;

@Mapper
public interface CliModeChangePasswordMapper {

    @Mappings({
            @Mapping(target = "id", source = "id"),
            @Mapping(target = "createTime", source = "createTime"),
            @Mapping(target = "uuid", source = "uuid"),
            @Mapping(target = "password", source = "password"),
            @Mapping(target = "highSecurityMode", source = "highSecurityMode"),
            @Mapping(target = "description", source = "description"),
            @Mapping(target = "usedAsEnable", source = "usedAsEnable"),
            @Mapping(target = "usedAsConfigure", source = "usedAsConfigure"),
            @Mapping(target = "boundAsEnable", source = "boundAsEnable"),
            @Mapping(target = "boundAsConfigure", source = "boundAsConfigure")
    })
    CliModeChangePasswordEntity toEntity(CliModeChangePassword model);

    /**
     * Entity-to-model direction, the mirror image of toEntity with the same ten property pairs.
     */
    @Mappings({
            @Mapping(target = "id", source = "id"),
            @Mapping(target = "createTime", source = "createTime"),
            @Mapping(target = "uuid", source = "uuid"),
            @Mapping(target = "password", source = "password"),
            @Mapping(target = "highSecurityMode", source = "highSecurityMode"),
            @Mapping(target = "description", source = "description"),
            @Mapping(target = "usedAsEnable", source = "usedAsEnable"),
            @Mapping(target = "usedAsConfigure", source = "usedAsConfigure"),
            @Mapping(target = "boundAsEnable", source = "boundAsEnable"),
            @Mapping(target = "boundAsConfigure", source = "boundAsConfigure")
    })
    CliModeChangePassword toModel(CliModeChangePasswordEntity entity);

}
