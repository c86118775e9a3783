/*
 * Persists one key/value variable attached to a device. The device_id column is mapped twice: the
 * device relation reads it but is neither inserted nor updated, so the row's owner is written only
 * from deviceID.
 */
package net.dravevan.data.schema.device;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

import net.dravevan.data.schema.AbstractEntity;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "device_variables")
public class DeviceVariableEntity extends AbstractEntity {

	private static final long serialVersionUID = -4243408598495075286L;

	public static final String TABLE_NAME = "device_variables";

	public static final String DEVICE_ID = "device_id";
	public static final String VARIABLE_NAME = "variable_key";
	public static final String VARIABLE_VALUE = "variable_value";

	public static final int DEVICE_VARIABLE_KEY_LENGTH_MIN = 0;
	public static final int DEVICE_VARIABLE_KEY_LENGTH_MAX = 255;

	public static final int DEVICE_VARIABLE_VALUE_LENGTH_LIMIT_MIN = 0;
	public static final int DEVICE_VARIABLE_VALUE_LENGTH_LIMIT_MAX = 4096;

	/**
	 * Read-only view of device_id; assigning another DeviceEntity here changes nothing in the
	 * database, so deviceID must be set to create or move a row.
	 */
	@JoinColumn(name = DEVICE_ID, referencedColumnName = "id", insertable = false, updatable = false)
	@ManyToOne(fetch = FetchType.LAZY)
	@Getter
	@Setter
	private DeviceEntity device;

	@Basic
	@NotNull
	@Column(name = DEVICE_ID, nullable = false)
	@Getter
	@Setter
	private Long deviceID;

	@Basic
	@NotNull
	@Length(min = DEVICE_VARIABLE_KEY_LENGTH_MIN, max = DEVICE_VARIABLE_KEY_LENGTH_MAX)
	@Column(name = VARIABLE_NAME, nullable = false, columnDefinition = "VARCHAR(" + DEVICE_VARIABLE_KEY_LENGTH_MAX + ")")
	@Getter
	@Setter
	private String key;

	/**
	 * Same rules as key with a 4096 limit; a 5000-character value fails validation before it
	 * reaches the VARCHAR(4096) column.
	 */
	@Basic
	@NotNull
	@Length(min = DEVICE_VARIABLE_VALUE_LENGTH_LIMIT_MIN, max = DEVICE_VARIABLE_VALUE_LENGTH_LIMIT_MAX)
	@Column(name = VARIABLE_VALUE, nullable = false, columnDefinition = "VARCHAR(" + DEVICE_VARIABLE_VALUE_LENGTH_LIMIT_MAX + ")")
	@Getter
	@Setter
	private String value;

	public DeviceVariableEntity() {
		super();
	}

	/**
	 * Does not check that deviceID equals the id of device; the stored column comes from deviceID
	 * alone.
	 */
	public DeviceVariableEntity(DeviceEntity device, Long deviceID, String key, String value) {
		super();
		this.device = device;
		this.deviceID = deviceID;
		this.key = key;
		this.value = value;
	}
}
