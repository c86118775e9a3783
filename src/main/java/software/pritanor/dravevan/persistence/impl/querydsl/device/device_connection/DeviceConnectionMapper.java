/*
 * Declares MapStruct conversions between DeviceConnectionEntity and the DeviceConnection model.
 * Plain fields are mapped directly, and every association is ignored by @Mapping and filled in by
 * @AfterMapping hooks instead. Toward the model, each hook asks Hibernate.isInitialized whether
 * the associated entity is loaded. A loaded entity goes through its own mapper, while an
 * uninitialized proxy becomes a model holding only its id. Toward the entity, the hooks hand each
 * association to its mapper and skip the optional credential and passwords when they are null. The
 * hooks work on the builder or entity that the implementation has already filled with the direct
 * fields.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.device_connection;

import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.device.DeviceConnectionEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.system.GroupEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.connector.PortMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.connector.connector_config.ConnectorConfigMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.DeviceCredentialMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.cli_passwords.CliModeChangePasswordMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.GroupMapper;
import software.pritanor.dravevan.persistence.spi.connector.Port;
import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnection;
import software.pritanor.dravevan.persistence.spi.system.Group;

/**
 * Only the group and device mappers are listed here. The other association mappers are fetched
 * inside the hooks with Mappers.getMapper, which loads their implementation class by name.
 */
@Mapper(uses = {GroupMapper.class, DeviceMapper.class})
public interface DeviceConnectionMapper {

    @Mapping(source = "id", target = "id")
    @Mapping(source = "enableModeChangeAuthMethod", target = "enableModeChangeAuthMethod")
    @Mapping(source = "configureModeChangeAuthMethod", target = "configureModeChangeAuthMethod")
    //entity attributes mapped by the @AfterMapping hooks below
    @Mapping(source = "group", target = "group", ignore = true)
    @Mapping(source = "device", target = "device", ignore = true)
    @Mapping(source = "deviceCredential", target = "deviceCredential", ignore = true)
    @Mapping(source = "enablePassword", target = "enablePassword", ignore = true)
    @Mapping(source = "configurePassword", target = "configurePassword", ignore = true)
    @Mapping(source = "port", target = "port", ignore = true)
    @Mapping(source = "connectorConfig", target = "connectorConfig", ignore = true)
    DeviceConnectionEntity toEntity(DeviceConnection model);

    // The toModel hooks take DeviceConnectionBuilder as @MappingTarget, so they receive the
    // builder before build() is called, and what they set ends up in the returned model.
    @Mapping(source = "id", target = "id")
    @Mapping(source = "enableModeChangeAuthMethod", target = "enableModeChangeAuthMethod")
    @Mapping(source = "configureModeChangeAuthMethod", target = "configureModeChangeAuthMethod")
    //entity attributes mapped by the @AfterMapping hooks below
    @Mapping(source = "group", target = "group", ignore = true)
    @Mapping(source = "device", target = "device", ignore = true)
    @Mapping(source = "deviceCredential", target = "deviceCredential", ignore = true)
    @Mapping(source = "enablePassword", target = "enablePassword", ignore = true)
    @Mapping(source = "configurePassword", target = "configurePassword", ignore = true)
    @Mapping(source = "port", target = "port", ignore = true)
    @Mapping(source = "connectorConfig", target = "connectorConfig", ignore = true)
    DeviceConnection toModel(DeviceConnectionEntity entity);

    // The connector config is read without a null check. A loaded entity is mapped in full, while
    // an uninitialized proxy yields a ConnectorConfig with only its id set: an unloaded config
    // with id 7 becomes a model whose only set field is id 7.
    @AfterMapping
    default void toModelConnectorConfig(@MappingTarget DeviceConnection.DeviceConnectionBuilder deviceConnection, DeviceConnectionEntity deviceConnectionEntity) {
        ConnectorConfigEntity connectorConfigEntity = deviceConnectionEntity.getConnectorConfig();
        ConnectorConfig connectorConfig;

        if (Hibernate.isInitialized(connectorConfigEntity)) {
            connectorConfig = Mappers.getMapper(ConnectorConfigMapper.class)
                    .toModel(connectorConfigEntity);
        } else {
            connectorConfig = ConnectorConfig.builder()
                    .id(connectorConfigEntity.getId())
                    .build();
        }

        // The value reaches the returned model because it is stored on the shared builder that
        // toModel builds at the end.
        deviceConnection.connectorConfig(connectorConfig)
                .build();
    }

    // Same rule as the connector config for the group. The device is always reduced to its id,
    // because mapping it in full would map its connections, and so this connection, again.
    @AfterMapping
    default void toModelGroupAndDevice(@MappingTarget DeviceConnection.DeviceConnectionBuilder deviceConnection, DeviceConnectionEntity deviceConnectionEntity) {
        GroupEntity groupEntity = deviceConnectionEntity.getGroup();
        DeviceEntity deviceEntity = deviceConnectionEntity.getDevice();

        // A null device entity maps to a null device, so a connection with no device still
        // converts.
        deviceConnection.group(Hibernate.isInitialized(groupEntity)
                        ? Mappers.getMapper(GroupMapper.class).toModel(groupEntity)
                        : Group.builder().id(groupEntity.getId()).build())
                .device(deviceEntity == null ? null : Device.builder().id(deviceEntity.getId()).build())
                .build();
    }

    // Group and device go through their own mappers' toEntity and are set with no null check here,
    // so both setters are always called with whatever those mappers return.
    @AfterMapping
    default void toEntityGroupAndDevice(DeviceConnection deviceConnection, @MappingTarget DeviceConnectionEntity deviceConnectionEntity) {
        deviceConnectionEntity.setGroup(Mappers.getMapper(GroupMapper.class).toEntity(deviceConnection.getGroup()));
        deviceConnectionEntity.setDevice(Mappers.getMapper(DeviceMapper.class).toEntity(deviceConnection.getDevice()));
    }

    // Converts the model's connector config with its mapper and stores the result with no null
    // check of its own.
    @AfterMapping
    default void toEntityConnectorConfig(DeviceConnection deviceConnection, @MappingTarget DeviceConnectionEntity deviceConnectionEntity) {
        ConnectorConfigEntity connectorConfigEntity = Mappers.getMapper(ConnectorConfigMapper.class)
                .toEntity(deviceConnection.getConnectorConfig());

        deviceConnectionEntity.setConnectorConfig(connectorConfigEntity);
    }

    // The port follows the connector config rule: a loaded entity goes through PortMapper, and an
    // uninitialized proxy becomes a Port holding only its id.
    @AfterMapping
    default void toModelPort(@MappingTarget DeviceConnection.DeviceConnectionBuilder deviceConnection, DeviceConnectionEntity deviceConnectionEntity) {
        PortEntity portEntity = deviceConnectionEntity.getPort();
        Port port;

        if (Hibernate.isInitialized(portEntity)) {
            port = Mappers.getMapper(PortMapper.class)
                    .toModel(portEntity);
        } else {
            port = Port.builder()
                    .id(portEntity.getId())
                    .build();
        }

        deviceConnection.port(port)
                .build();
    }

    // The port is converted by PortMapper and set on the entity unconditionally, like the
    // connector config.
    @AfterMapping
    default void toEntityPort(DeviceConnection deviceConnection, @MappingTarget DeviceConnectionEntity deviceConnectionEntity) {
        PortEntity portEntity = Mappers.getMapper(PortMapper.class)
                .toEntity(deviceConnection.getPort());

        deviceConnectionEntity.setPort(portEntity);
    }

    // The credential is optional. A null entity returns before Hibernate.isInitialized is
    // consulted and leaves deviceCredential unset on the builder.
    @AfterMapping
    default void toModelCredentials(@MappingTarget DeviceConnection.DeviceConnectionBuilder deviceConnection, DeviceConnectionEntity deviceConnectionEntity) {
        DeviceCredentialEntity credentialEntity = deviceConnectionEntity.getDeviceCredential();

        if (credentialEntity == null) {
            return;
        }

        DeviceCredential credential;

        // A loaded credential is mapped in full by DeviceCredentialMapper, and an uninitialized
        // proxy is reduced to a DeviceCredential carrying its id.
        if (Hibernate.isInitialized(credentialEntity)) {
            credential = Mappers.getMapper(DeviceCredentialMapper.class)
                    .toModel(credentialEntity);
        } else {
            credential = DeviceCredential.builder()
                    .id(credentialEntity.getId())
                    .build();
        }

        deviceConnection.deviceCredential(credential)
                .build();
    }

    // A null model credential returns early, so the freshly created entity's deviceCredential
    // setter is never called.
    @AfterMapping
    default void toEntityCredentials(DeviceConnection deviceConnection, @MappingTarget DeviceConnectionEntity deviceConnectionEntity) {
        DeviceCredential credentialModel = deviceConnection.getDeviceCredential();

        if (credentialModel == null) {
            return;
        }

        DeviceCredentialEntity credentialEntity = Mappers.getMapper(DeviceCredentialMapper.class)
                .toEntity(credentialModel);

        deviceConnectionEntity.setDeviceCredential(credentialEntity);
    }

    // The enable password is optional like the credential. A non-null entity is passed to
    // toModelCliPassword, which makes the loaded-or-proxy choice.
    @AfterMapping
    default void toModelEnablePassword(@MappingTarget DeviceConnection.DeviceConnectionBuilder deviceConnection, DeviceConnectionEntity deviceConnectionEntity) {
        CliModeChangePasswordEntity boundEnablePassword = deviceConnectionEntity.getEnablePassword();

        if (boundEnablePassword == null) {
            return;
        }

        deviceConnection.enablePassword(toModelCliPassword(boundEnablePassword))
                .build();
    }

    // The configure password uses the same null rule and helper as the enable password.
    @AfterMapping
    default void toModelConfigurePassword(@MappingTarget DeviceConnection.DeviceConnectionBuilder deviceConnection, DeviceConnectionEntity deviceConnectionEntity) {
        CliModeChangePasswordEntity boundConfigurePassword = deviceConnectionEntity.getConfigurePassword();

        if (boundConfigurePassword == null) {
            return;
        }

        deviceConnection.configurePassword(toModelCliPassword(boundConfigurePassword))
                .build();
    }

    // Shared by both password hooks. A loaded entity is mapped with CliModeChangePasswordMapper,
    // and an uninitialized proxy becomes a model with only its id. Both callers check for null
    // first, so they never pass null in.
    default CliModeChangePassword toModelCliPassword(CliModeChangePasswordEntity cliModeChangePasswordEntity) {
        CliModeChangePassword cliModeChangePassword;

        if (Hibernate.isInitialized(cliModeChangePasswordEntity)) {
            cliModeChangePassword = Mappers.getMapper(CliModeChangePasswordMapper.class).toModel(cliModeChangePasswordEntity);
        } else {
            cliModeChangePassword = CliModeChangePassword.builder()
                    .id(cliModeChangePasswordEntity.getId())
                    .build();
        }

        return cliModeChangePassword;
    }

    // A null enable password leaves the entity's field as the new entity holds it. Otherwise it is
    // converted with CliModeChangePasswordMapper.
    @AfterMapping
    default void toEntityEnablePassword(DeviceConnection deviceConnection, @MappingTarget DeviceConnectionEntity deviceConnectionEntity) {
        CliModeChangePassword enablePasswordModel = deviceConnection.getEnablePassword();

        if (enablePasswordModel == null) {
            return;
        }

        CliModeChangePasswordEntity enablePasswordEntity = Mappers.getMapper(CliModeChangePasswordMapper.class)
                .toEntity(enablePasswordModel);

        deviceConnectionEntity.setEnablePassword(enablePasswordEntity);
    }

    // Same rule as the enable password, applied to the configure password.
    @AfterMapping
    default void toEntityConfigurePassword(DeviceConnection deviceConnection, @MappingTarget DeviceConnectionEntity deviceConnectionEntity) {
        CliModeChangePassword configurePasswordModel = deviceConnection.getConfigurePassword();

        if (configurePasswordModel == null) {
            return;
        }

        CliModeChangePasswordEntity configurePasswordEntity = Mappers.getMapper(CliModeChangePasswordMapper.class)
                .toEntity(configurePasswordModel);

        deviceConnectionEntity.setConfigurePassword(configurePasswordEntity);
    }
}
