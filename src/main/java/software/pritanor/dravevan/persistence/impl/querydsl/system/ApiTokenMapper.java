/*
 * Declares the MapStruct contract that converts API tokens between the persistence entity and the
 * SPI model, in both directions, using the same seven explicitly listed properties; the generated
 * ApiTokenMapperImpl does the copying.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.system;

import net.dravevan.data.schema.system.ApiTokenEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.system.ApiToken;

@Mapper
public interface ApiTokenMapper {

    /**
     * Each pair names the same property on both sides. A property added to either class but not
     * listed here falls back to MapStruct's implicit same-name matching.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "token", target = "token"),
            @Mapping(source = "secret", target = "secret"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "allowAccessToCredentials", target = "allowAccessToCredentials")
    })
    ApiTokenEntity toEntity(ApiToken model);

    /**
     * Mirror of toEntity; keep both lists in step so a token survives an entity-to-model round
     * trip unchanged.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "token", target = "token"),
            @Mapping(source = "secret", target = "secret"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "allowAccessToCredentials", target = "allowAccessToCredentials")
    })
    ApiToken toModel(ApiTokenEntity entity);
}
