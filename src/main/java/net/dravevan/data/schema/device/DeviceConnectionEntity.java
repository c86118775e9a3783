/*
 * JPA entity for the device_connection table, tying a device to the group, credential, port and
 * connector config used to reach it, plus the CLI mode change settings for the ENABLE and
 * CONFIGURE modes. Each mode pairs an optional auth method with an optional password row, and
 * validate keeps the two consistent every time the row is inserted or updated. The setters check
 * nothing themselves, so a mismatched pair can exist in memory and is only rejected when the
 * provider fires the lifecycle callbacks on persist or flush. The FIELD constants mirror the Java
 * field names.
 */
package net.dravevan.data.schema.device;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.data.schema.system.GroupEntity;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;

@Entity
@Table(name = "device_connection")
public class DeviceConnectionEntity extends AbstractEntity {

    private static final long serialVersionUID = -6752013880568137186L;

    /**
     * Each value must match a Java field name exactly, so renaming a field without updating its
     * constant breaks anything that refers to the property by these names.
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

    /**
     * Stored as the enum constant name, so renaming a CliModeChangeAuthMethod constant leaves
     * existing rows unreadable.
     */
    @Column(name = "enable_mode_auth_method")
    @Enumerated(EnumType.STRING)
    private CliModeChangeAuthMethod enableModeChangeAuthMethod;

    @Column(name = "configure_mode_auth_method")
    @Enumerated(EnumType.STRING)
    private CliModeChangeAuthMethod configureModeChangeAuthMethod;

    /**
     * Required association loaded lazily, while the other many-to-one links here use the JPA
     * default eager fetch.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private GroupEntity group;

    @ManyToOne(optional = false)
    private DeviceEntity device;

    /**
     * Required credential referenced through the device_credential_id column.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "device_credential_id")
    private DeviceCredentialEntity deviceCredential;

    /*
    can be null (if method none is selected)
     */
    @ManyToOne
    @JoinColumn(name = "enable_password_id")
    private CliModeChangePasswordEntity enablePassword;

    /**
     * Same null rule as enablePassword, checked against configureModeChangeAuthMethod in validate.
     */
    @ManyToOne
    @JoinColumn(name = "configure_password_id")
    private CliModeChangePasswordEntity configurePassword;

    /**
     * Required port, referenced through the default join column.
     */
    @ManyToOne(optional = false)
    private PortEntity port;

    @ManyToOne(optional = false)
    @JoinColumn(name = "connector_config_id")
    private ConnectorConfigEntity connectorConfig;

    /**
     * Runs before insert and update, and any IllegalStateException here stops that persist or
     * flush. For ENABLE: a null method with a password set throws; MODE_CHANGE_PASSWORD with no
     * password throws; any other non-null method accepts a password or none.
     */
    @PrePersist
    @PreUpdate
    public void validate() {

        // A password without any auth method counts as inconsistent.
        if (this.getEnableModeChangeAuthMethod() == null) {
            if (this.getEnablePassword() != null) {
                throw new IllegalStateException("Cli mode change password auth method missing");
            }
        } else if (CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD == this.getEnableModeChangeAuthMethod()
                && this.getEnablePassword() == null) {
            throw new IllegalStateException("Cli mode change password missing");
        }

        // Same rules as the ENABLE block, applied to the CONFIGURE pair.
        if (this.getConfigureModeChangeAuthMethod() == null) {
            if (this.getConfigurePassword() != null) {
                throw new IllegalStateException("Configure password auth method missing");
            }
        } else if (CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD == this.getConfigureModeChangeAuthMethod()
                && this.getConfigurePassword() == null) {
            throw new IllegalStateException("Configure password missing");
        }

    }

    @Override
    public String toString() {
        // Shows only the device's id rather than the whole device, and reads the port and group
        // through getters while the other fields are read directly.
        return "DeviceConnection{" +
                "id=" + this.getId() +
                ", createTime=" + this.getCreateTime() +
                ", deviceId=" + this.getDevice().getId() +
                ", deviceCredential=" + this.deviceCredential +
                ", enableModeChangeAuthMethod=" + this.enableModeChangeAuthMethod +
                ", enablePassword=" + this.enablePassword +
                ", configureModeChangeAuthMethod=" + this.configureModeChangeAuthMethod +
                ", configurePassword=" + this.configurePassword +
                ", port=" + this.getPort() +
                ", connectorConfig=" + this.connectorConfig +
                '}';
    }

    // ----------
    // getters
    // ----------


    /**
     * Auth method for mode change CLI mode: ENABLE
     */
    public CliModeChangeAuthMethod getEnableModeChangeAuthMethod() {
        return enableModeChangeAuthMethod;
    }


    /**
     * Auth method for mode change CLI mode: CONFIGURE
     */
    public CliModeChangeAuthMethod getConfigureModeChangeAuthMethod() {
        return configureModeChangeAuthMethod;
    }

    /**
     * The group is lazily fetched, so reading its fields may need an open persistence context.
     */
    public GroupEntity getGroup() {
        return group;
    }


    public DeviceEntity getDevice() {
        return device;
    }


    /**
     * Credential used to connect to a device
     */
    public DeviceCredentialEntity getDeviceCredential() {
        return deviceCredential;
    }


    /**
     * Password used to authorize CLI mode change CLI mode: ENABLE
     */
    public CliModeChangePasswordEntity getEnablePassword() {
        return enablePassword;
    }


    /**
     * Password used to authorize CLI mode change CLI mode: CONFIGURE
     */
    public CliModeChangePasswordEntity getConfigurePassword() {
        return configurePassword;
    }

    public PortEntity getPort() {
        return port;
    }

    public ConnectorConfigEntity getConnectorConfig() {
        return connectorConfig;
    }


    // ----------
    // setters
    // ----------

    public void setEnableModeChangeAuthMethod(final CliModeChangeAuthMethod enableModeChangeAuthMethod) {
        this.enableModeChangeAuthMethod = enableModeChangeAuthMethod;
    }

    public void setConfigureModeChangeAuthMethod(final CliModeChangeAuthMethod configureModeChangeAuthMethod) {
        this.configureModeChangeAuthMethod = configureModeChangeAuthMethod;
    }

    public void setGroup(final GroupEntity group) {
        this.group = group;
    }

    /**
     * Device, credential, port, connector config and group are required, but a null set here is
     * only refused by the provider when it writes the row.
     */
    public void setDevice(final DeviceEntity device) {
        this.device = device;
    }

    public void setDeviceCredential(final DeviceCredentialEntity deviceCredential) {
        this.deviceCredential = deviceCredential;
    }

    /**
     * Set the password together with its auth method, since validate checks the pair as a whole at
     * the next flush.
     */
    public void setEnablePassword(final CliModeChangePasswordEntity enablePassword) {
        this.enablePassword = enablePassword;
    }

    /**
     * Clearing the method while a configure password is still set makes the next insert or update
     * fail.
     */
    public void setConfigurePassword(final CliModeChangePasswordEntity configurePassword) {
        this.configurePassword = configurePassword;
    }

    public void setPort(final PortEntity port) {
        this.port = port;
    }

    public void setConnectorConfig(final ConnectorConfigEntity connectorConfig) {
        this.connectorConfig = connectorConfig;
    }
}
