/*
 * Spring-registered implementation of CliModeChangePasswordMapper that copies the same ten
 * properties in each direction. toEntity fills a new entity through its setters, and toModel fills
 * the model's builder. Both methods return null for a null argument. No value is transformed on
 * the way, so the password and the usage and binding flags cross over unchanged.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials.cli_passwords;

import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;

@Component
public class CliModeChangePasswordMapperImpl implements CliModeChangePasswordMapper {

    @Override
    public CliModeChangePasswordEntity toEntity(CliModeChangePassword model) {
        if (model == null) {
            return null;
        }

        CliModeChangePasswordEntity cliModeChangePasswordEntity = new CliModeChangePasswordEntity();

        // Each setter receives the model getter's value with no checks or defaults, so whatever
        // the model holds, null included, is what the entity gets.
        cliModeChangePasswordEntity.setId(model.getId());
        cliModeChangePasswordEntity.setCreateTime(model.getCreateTime());
        cliModeChangePasswordEntity.setUuid(model.getUuid());
        cliModeChangePasswordEntity.setPassword(model.getPassword());
        cliModeChangePasswordEntity.setHighSecurityMode(model.isHighSecurityMode());
        cliModeChangePasswordEntity.setDescription(model.getDescription());
        cliModeChangePasswordEntity.setUsedAsEnable(model.getUsedAsEnable());
        cliModeChangePasswordEntity.setUsedAsConfigure(model.getUsedAsConfigure());
        cliModeChangePasswordEntity.setBoundAsEnable(model.getBoundAsEnable());
        cliModeChangePasswordEntity.setBoundAsConfigure(model.getBoundAsConfigure());

        return cliModeChangePasswordEntity;
    }

    @Override
    public CliModeChangePassword toModel(CliModeChangePasswordEntity entity) {
        if (entity == null) {
            return null;
        }

        // The model is assembled through its builder and only comes into being at build(), after
        // all ten properties have been set.
        CliModeChangePassword.CliModeChangePasswordBuilder cliModeChangePassword = CliModeChangePassword.builder();

        cliModeChangePassword.id(entity.getId());
        cliModeChangePassword.createTime(entity.getCreateTime());
        cliModeChangePassword.uuid(entity.getUuid());
        cliModeChangePassword.password(entity.getPassword());
        cliModeChangePassword.highSecurityMode(entity.isHighSecurityMode());
        cliModeChangePassword.description(entity.getDescription());
        cliModeChangePassword.usedAsEnable(entity.getUsedAsEnable());
        cliModeChangePassword.usedAsConfigure(entity.getUsedAsConfigure());
        cliModeChangePassword.boundAsEnable(entity.getBoundAsEnable());
        cliModeChangePassword.boundAsConfigure(entity.getBoundAsConfigure());

        return cliModeChangePassword.build();
    }
}
