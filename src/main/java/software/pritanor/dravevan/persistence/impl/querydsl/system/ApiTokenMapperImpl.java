/*
 * Copies API token fields between ApiToken and ApiTokenEntity. toEntity fills a fresh entity
 * through setters, while toModel reads each entity field into a local and passes them all to the
 * seven-argument ApiToken constructor. A null input gives null output in both directions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.system;

import net.dravevan.data.schema.system.ApiTokenEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.system.ApiToken;

@Component
public class ApiTokenMapperImpl implements ApiTokenMapper {

    @Override
    public ApiTokenEntity toEntity(ApiToken model) {
        // Mapping null to null lets callers pass an absent token straight through without a check.
        if ( model == null ) {
            return null;
        }

        ApiTokenEntity apiTokenEntity = new ApiTokenEntity();

        apiTokenEntity.setId( model.getId() );
        apiTokenEntity.setCreateTime( model.getCreateTime() );
        apiTokenEntity.setUuid( model.getUuid() );
        apiTokenEntity.setToken( model.getToken() );
        apiTokenEntity.setSecret( model.getSecret() );
        apiTokenEntity.setDescription( model.getDescription() );
        apiTokenEntity.setAllowAccessToCredentials( model.isAllowAccessToCredentials() );

        return apiTokenEntity;
    }

    @Override
    public ApiToken toModel(ApiTokenEntity entity) {
        if ( entity == null ) {
            return null;
        }

        // The locals are passed by position, so their order in the constructor call must match
        // ApiToken's constructor; swapping token and secret, both strings, would still compile.
        Long id = null;
        Long createTime = null;
        String uuid = null;
        String token = null;
        String secret = null;
        String description = null;
        boolean allowAccessToCredentials = false;

        id = entity.getId();
        createTime = entity.getCreateTime();
        uuid = entity.getUuid();
        token = entity.getToken();
        secret = entity.getSecret();
        description = entity.getDescription();
        allowAccessToCredentials = entity.isAllowAccessToCredentials();

        ApiToken apiToken = new ApiToken( id, createTime, uuid, token, secret, description, allowAccessToCredentials );

        return apiToken;
    }
}
