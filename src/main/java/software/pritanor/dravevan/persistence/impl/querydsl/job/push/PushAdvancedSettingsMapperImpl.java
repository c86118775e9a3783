/*
 * Converts push advanced settings between the PushAdvancedSettings model and the
 * PushAdvancedSettingsEntity schema type by copying each scalar field one to one. The two
 * directions are independent and share no state. The link back to the owning PushPreset is carried
 * in neither direction, so a model built from an entity always has a null preset.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;

import org.springframework.stereotype.Component;

import software.pritanor.core_api.operation.push.PromptMatchingMode;
import software.pritanor.dravevan.persistence.spi.job.push.PushAdvancedSettings;
import software.pritanor.dravevan.persistence.spi.job.push.PushPreset;

@Component
public class PushAdvancedSettingsMapperImpl implements PushAdvancedSettingsMapper {

    @Override
    public PushAdvancedSettingsEntity toEntity(PushAdvancedSettings model) {
        // A null input yields null rather than an empty entity, so code that maps optional
        // settings gets null back.
        if ( model == null ) {
            return null;
        }

        PushAdvancedSettingsEntity pushAdvancedSettingsEntity = new PushAdvancedSettingsEntity();

        pushAdvancedSettingsEntity.setId( model.getId() );
        pushAdvancedSettingsEntity.setCreateTime( model.getCreateTime() );
        pushAdvancedSettingsEntity.setPromptMatchingMode( model.getPromptMatchingMode() );
        // Each override flag and its value are copied without depending on each other. For
        // example, a timeout of 30 with overrideTimeouts false still lands in the entity as 30.
        pushAdvancedSettingsEntity.setOverrideTimeouts( model.isOverrideTimeouts() );
        pushAdvancedSettingsEntity.setTimeout( model.getTimeout() );
        pushAdvancedSettingsEntity.setOverrideCredentials( model.isOverrideCredentials() );
        pushAdvancedSettingsEntity.setUsername( model.getUsername() );
        // The password fields are copied as plain strings with no transformation in either
        // direction.
        pushAdvancedSettingsEntity.setPassword( model.getPassword() );
        pushAdvancedSettingsEntity.setEnablePassword( model.getEnablePassword() );
        pushAdvancedSettingsEntity.setConfigurePassword( model.getConfigurePassword() );

        return pushAdvancedSettingsEntity;
    }

    @Override
    public PushAdvancedSettings toModel(PushAdvancedSettingsEntity entity) {
        if ( entity == null ) {
            return null;
        }

        Long id = null;
        Long createTime = null;
        PromptMatchingMode promptMatchingMode = null;
        boolean overrideTimeouts = false;
        Integer timeout = null;
        boolean overrideCredentials = false;
        String username = null;
        String password = null;
        String enablePassword = null;
        String configurePassword = null;

        id = entity.getId();
        createTime = entity.getCreateTime();
        promptMatchingMode = entity.getPromptMatchingMode();
        overrideTimeouts = entity.isOverrideTimeouts();
        timeout = entity.getTimeout();
        overrideCredentials = entity.isOverrideCredentials();
        username = entity.getUsername();
        password = entity.getPassword();
        enablePassword = entity.getEnablePassword();
        configurePassword = entity.getConfigurePassword();

        // The preset back-reference is always passed as null, so any owning preset has to be
        // attached from the parent side after mapping.
        PushPreset pushPreset = null;

        // Argument order must match the PushAdvancedSettings constructor exactly, so adding or
        // reordering a field there means updating this call.
        PushAdvancedSettings pushAdvancedSettings = new PushAdvancedSettings( id, createTime, promptMatchingMode, overrideTimeouts, timeout, overrideCredentials, username, password, enablePassword, configurePassword, pushPreset );

        return pushAdvancedSettings;
    }
}
