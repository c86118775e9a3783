/*
 * Implements LDAPConfigMapper as a Spring component by copying every field one by one. Entities
 * are filled through setters, and models are assembled with the LDAPConfig builder.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account.ldap;

import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

@Component
public class LDAPConfigMapperImpl implements LDAPConfigMapper {

    @Override
    public LDAPConfigEntity toEntity(LDAPConfig model) {
        // A null model yields null. The service's toEntity, save and toModel chain then passes
        // that null on to the repository.
        if ( model == null ) {
            return null;
        }

        // A new entity is created on each call. With the id copied from the model, the repository
        // can tell which row to save.
        LDAPConfigEntity lDAPConfigEntity = new LDAPConfigEntity();

        lDAPConfigEntity.setId( model.getId() );
        lDAPConfigEntity.setCreateTime( model.getCreateTime() );
        lDAPConfigEntity.setEnabled( model.getEnabled() );
        lDAPConfigEntity.setServerAddress( model.getServerAddress() );
        lDAPConfigEntity.setPort( model.getPort() );
        lDAPConfigEntity.setBaseDn( model.getBaseDn() );
        lDAPConfigEntity.setSecurity( model.getSecurity() );
        lDAPConfigEntity.setSkipCertCheck( model.getSkipCertCheck() );
        lDAPConfigEntity.setAccessUser( model.getAccessUser() );
        // The access password is copied verbatim, like every other field.
        lDAPConfigEntity.setAccessPassword( model.getAccessPassword() );
        lDAPConfigEntity.setUserIdentifier( model.getUserIdentifier() );
        lDAPConfigEntity.setFilter( model.getFilter() );

        return lDAPConfigEntity;
    }

    @Override
    public LDAPConfig toModel(LDAPConfigEntity entity) {
        // A null entity returns null. This is how an empty repository lookup becomes a null
        // configuration in the service.
        if ( entity == null ) {
            return null;
        }

        // Builder values are set one by one, and build is called once at the end to produce the
        // model.
        LDAPConfig.LDAPConfigBuilder lDAPConfig = LDAPConfig.builder();

        lDAPConfig.id( entity.getId() );
        lDAPConfig.createTime( entity.getCreateTime() );
        lDAPConfig.enabled( entity.getEnabled() );
        lDAPConfig.serverAddress( entity.getServerAddress() );
        lDAPConfig.port( entity.getPort() );
        lDAPConfig.baseDn( entity.getBaseDn() );
        lDAPConfig.security( entity.getSecurity() );
        lDAPConfig.skipCertCheck( entity.getSkipCertCheck() );
        lDAPConfig.accessUser( entity.getAccessUser() );
        lDAPConfig.accessPassword( entity.getAccessPassword() );
        lDAPConfig.userIdentifier( entity.getUserIdentifier() );
        lDAPConfig.filter( entity.getFilter() );

        return lDAPConfig.build();
    }
}
