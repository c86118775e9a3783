/*
 * Joins one device credential to one device and one connector configuration in
 * device_credential_usage. All three many-to-one links are required, and this entity owns their
 * foreign key columns, so the credential's credentialUsages set is filled from these rows.
 */
package net.dravevan.data.schema.credentials;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Device credential usage mapping entity.
 */
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "device_credential_usage")
public class DeviceCredentialUsageEntity extends AbstractEntity {

	private static final long serialVersionUID = -3206653136868850977L;

	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_DEVICE_CREDENTIAL = "deviceCredential";
	public static final String FIELD_DEVICE = "device";
	public static final String FIELD_CONNECTOR_CONFIG = "connectorConfig";


	/**
	 * Lombok's all-args constructor takes these three fields in declaration order:
	 * deviceCredential, device, connectorConfig.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "device_credential_id")
	@Setter
	@Getter
	private DeviceCredentialEntity deviceCredential;

	@ManyToOne(optional = false)
	@JoinColumn(name = "device_id")
	@Setter
	@Getter
	private DeviceEntity device;

	@ManyToOne(optional = false)
	@JoinColumn(name = "connector_config_id")
	@Setter
	@Getter
	private ConnectorConfigEntity connectorConfig;

	@Override
	public String toString() {
		// Embeds the credential's own toString, which shows its secrets only as lengths.
		return "DeviceCredentialUsage{" +
				"id=" + id +
				", createTime=" + createTime +
				", deviceCredential=" + deviceCredential +
				", device=" + device +
				", connectorConfig=" + connectorConfig +
				'}';
	}
}
