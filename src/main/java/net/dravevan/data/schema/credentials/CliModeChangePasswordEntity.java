/*
 * Maps a stored Enable or Configure password to the cli_mode_change_password table, and the
 * password column passes through CryptoAttributeConverter on its way to and from the database. A
 * UUID is filled in just before the first persist if none was set. The high security flag can be
 * switched on but never back off. Four transient counters are not stored and only travel through
 * the ten-argument constructor or the setters. Equality and hash code come from the password
 * alone, so two rows with the same password compare equal whatever their id or uuid.
 */
package net.dravevan.data.schema.credentials;

import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Entity representing stored Enable or Configure password
 */
@Entity
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, of = "password")
@Table(name = "cli_mode_change_password")
public class CliModeChangePasswordEntity extends AbstractEntity {

	private static final long serialVersionUID = -2371560221347129472L;

	/**
	 * Property names that match the Java fields, including the inherited id and createTime;
	 * FIELD_HIGH_SECURITY_MODE names the property, while its column is "secured".
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_UUID = "uuid";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_HIGH_SECURITY_MODE = "highSecurityMode";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_USED_AS_ENABLE = "usedAsEnable";
	public static final String FIELD_USED_AS_CONFIGURE = "usedAsConfigure";
	public static final String FIELD_BOUND_AS_ENABLE = "boundAsEnable";
	public static final String FIELD_BOUND_AS_CONFIGURE = "boundAsConfigure";

	public static final int UUID_MAX_LENGTH = 36;

	/**
	 * The password column is sized by the encrypted limit because it holds the converter's output;
	 * the cleartext limit is kept separately.
	 */
	public static final int PASSWORD_MAX_LENGTH_CLEARTEXT = 256;
	public static final int PASSWORD_MAX_LENGTH_ENCRYPTED = 389;

	public static final int DESCRIPTION_MAX_LENGTH = 255;

	@Getter
	@Setter
	@Column(name = "uuid", nullable = false, unique = true, length = UUID_MAX_LENGTH)
	private String uuid;

	@Getter
	@Setter
	@Column(name = "password", nullable = false, length = PASSWORD_MAX_LENGTH_ENCRYPTED)
	@Convert(converter = CryptoAttributeConverter.class)
	private String password;

	/**
	 * This field has no Lombok setter, so writes go through setHighSecurityMode, which enforces
	 * the one-way rule.
	 */
	@Column(name = "secured", nullable = false)
	private boolean highSecurityMode;

	@Getter
	@Setter
	@Column(name = "description", length = DESCRIPTION_MAX_LENGTH)
	private String description;

	@Getter
	@Setter
	@Transient
	private long usedAsEnable;

	@Getter
	@Setter
	@Transient
	private long usedAsConfigure;

	@Getter
	@Setter
	@Transient
	private long boundAsEnable;

	@Getter
	@Setter
	@Transient
	private long boundAsConfigure;

	public CliModeChangePasswordEntity(Long id, Long createTime, String uuid, String password,
			boolean highSecurityMode, String description) {
		this.id = id;
		this.createTime = createTime;
		this.uuid = uuid;
		this.password = password;
		this.highSecurityMode = highSecurityMode;
		this.description = description;
	}

	/**
	 * Chains to the six-argument constructor and then unboxes the four Long counters, so a null
	 * for any of them throws NullPointerException.
	 */
	public CliModeChangePasswordEntity(Long id, Long createTime, String uuid, String password, boolean highSecurityMode,
			String description, Long usedAsEnable, Long usedAsConfigure, Long boundAsEnable, Long boundAsConfigure) {
		this(id, createTime, uuid, password, highSecurityMode, description);
		this.usedAsEnable = usedAsEnable;
		this.usedAsConfigure = usedAsConfigure;
		this.boundAsEnable = boundAsEnable;
		this.boundAsConfigure = boundAsConfigure;
	}

	public boolean isHighSecurityMode() {
		return highSecurityMode;
	}

	/**
	 * Only a change from true to false is refused; false to true, true to true and false to false
	 * all pass.
	 */
	public void setHighSecurityMode(boolean highSecurityMode) {
		if (this.highSecurityMode && !highSecurityMode) {
			throw new IllegalArgumentException("Setting 'high security mode' to false is not allowed!");
		}
		this.highSecurityMode = highSecurityMode;
	}

	@PrePersist
	private void setUuid() {
		// An uuid that is already set is kept. A random one is 36 characters long, exactly
		// UUID_MAX_LENGTH, and fits the non-null, unique column.
		if (this.uuid == null) {
			this.uuid = UUID.randomUUID().toString();
		}
	}

	// The password itself is never printed, only its length
	@Override
	public String toString() {
		// A null password counts as zero characters.
		return "CliModeChangePassword{" +
				"id=" + getId() +
				", uuid=" + uuid +
				", createTime=" + createTime +
				", passwordLength='" + (password == null ? 0 : password.length()) + " character(s)" + '\'' +
				", highSecurityMode=" + highSecurityMode +
				", usedAsEnable=" + usedAsEnable +
				", usedAsConfigure=" + usedAsConfigure +
				", boundAsEnable=" + boundAsEnable +
				", boundAsConfigure=" + boundAsConfigure +
				'}';
	}
}
