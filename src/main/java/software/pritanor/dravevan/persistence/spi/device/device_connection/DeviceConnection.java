/*
 * Holds one connection record tying a device to its group, credential, port and connector config,
 * plus the auth method and password for each of the enable and configure CLI modes. Lombok
 * generates an all-args builder, getters, equals, hashCode and toString, but no setters, because
 * every field is final.
 */
package software.pritanor.dravevan.persistence.spi.device.device_connection;

import lombok.Builder;
import lombok.Data;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;
import software.pritanor.dravevan.persistence.spi.connector.Port;
import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.cli_password.CliModeChangePassword;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.system.Group;

/**
 * With no setters, changing a connection means calling toBuilder(), altering fields and building a
 * new instance.
 */
@Builder(toBuilder = true)
@Data
public final class DeviceConnection {

    /**
     * Each FIELD_ value spells a declared field name exactly, so renaming a field requires
     * updating its constant.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_ENABLE_AUTH_METHOD = "enableModeChangeAuthMethod";
    public static final String FIELD_CONFIGURE_AUTH_METHOD = "configureModeChangeAuthMethod";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_DEVICE = "device";
    public static final String FIELD_DEVICE_CREDENTIAL = "deviceCredential";
    public static final String FIELD_ENABLE_PASSWORD = "enablePassword";
    public static final String FIELD_CONFIGURE_PASSWORD = "configurePassword";
    public static final String FIELD_PORT = "port";
    public static final String FIELD_CONNECTOR_CONFIG = "connectorConfig";

    private final Long id;
    private final Long createTime;

    /**
     * Enable and configure modes each pair an auth method here with a password below.
     */
    private final CliModeChangeAuthMethod enableModeChangeAuthMethod;
    private final CliModeChangeAuthMethod configureModeChangeAuthMethod;

    private final Group group;
    private final Device device;
    private final DeviceCredential deviceCredential;

    private final CliModeChangePassword enablePassword;
    private final CliModeChangePassword configurePassword;

    private final Port port;

    private final ConnectorConfig connectorConfig;
}
