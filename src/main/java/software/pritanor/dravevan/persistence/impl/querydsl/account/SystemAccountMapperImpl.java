/*
 * Implements SystemAccountMapper as a Spring component, copying each scalar field through getters,
 * setters and the model builder. It then hands off to the abstract class's after-mapping hooks to
 * set the group.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account;

import net.dravevan.data.schema.account.SystemAccountEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.account.SystemAccount;

@Component
public class SystemAccountMapperImpl extends SystemAccountMapper {

    @Override
    public SystemAccountEntity toEntity(SystemAccount model) {
        // A null model maps to null, and the group hook is not reached.
        if ( model == null ) {
            return null;
        }

        SystemAccountEntity systemAccountEntity = new SystemAccountEntity();

        systemAccountEntity.setId( model.getId() );
        systemAccountEntity.setCreateTime( model.getCreateTime() );
        systemAccountEntity.setUsername( model.getUsername() );
        systemAccountEntity.setPassword( model.getPassword() );
        systemAccountEntity.setPasswordLength( model.getPasswordLength() );
        systemAccountEntity.setAuthType( model.getAuthType() );
        systemAccountEntity.setRole( model.getRole() );
        systemAccountEntity.setOwnDevices( model.getOwnDevices() );
        systemAccountEntity.setTheme( model.getTheme() );
        systemAccountEntity.setPasswordMigrated( model.isPasswordMigrated() );

        // Called after the field copy, so the group is attached last. This matches the
        // @AfterMapping hook's position.
        toEntityGroup( model, systemAccountEntity );

        return systemAccountEntity;
    }

    @Override
    public SystemAccount toModel(SystemAccountEntity entity) {
        // A null entity maps to null, so toModelGroup never sees a null entity.
        if ( entity == null ) {
            return null;
        }

        SystemAccount.SystemAccountBuilder systemAccount = SystemAccount.builder();

        systemAccount.id( entity.getId() );
        systemAccount.createTime( entity.getCreateTime() );
        systemAccount.username( entity.getUsername() );
        systemAccount.password( entity.getPassword() );
        systemAccount.passwordLength( entity.getPasswordLength() );
        systemAccount.authType( entity.getAuthType() );
        systemAccount.role( entity.getRole() );
        systemAccount.ownDevices( entity.getOwnDevices() );
        systemAccount.theme( entity.getTheme() );
        systemAccount.passwordMigrated( entity.isPasswordMigrated() );

        // The group is set on the same builder before build, so the result includes it.
        toModelGroup( systemAccount, entity );

        return systemAccount.build();
    }
}
