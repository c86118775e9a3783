/*
 * Maps a login credential for devices to the device_credential table. Depending on its
 * CredentialsType it holds a username plus a password or an SSH key, and both secrets are stored
 * through CryptoAttributeConverter. Just before the first persist, validateAndSetUuid runs two
 * private checks and then a username check, throwing IllegalStateException on a bad combination;
 * only after all of them pass does it fill a missing uuid. Rows that use the credential are
 * reached through credentialUsages, the inverse side of
 * DeviceCredentialUsageEntity.deviceCredential. usedByCount and boundCount are unstored counts.
 * Equality uses only username, password and sshKey, and copy() builds a field-by-field duplicate.
 */
package net.dravevan.data.schema.credentials;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.dravevan.data.Copyable;
import net.dravevan.data.schema.AbstractEntity;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Credentials used for logging into devices
 */
@Entity
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, of = {"username", "password", "sshKey"})
@Table(name = "device_credential")
public class DeviceCredentialEntity extends AbstractEntity implements Copyable {

	private static final long serialVersionUID = -5453508857359036891L;

	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATE_TIME = "createTime";
	public static final String FIELD_UUID = "uuid";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_PASSWORD = "password";
	public static final String FIELD_SSH_KEY = "sshKey";
	public static final String FIELD_HIGH_SECURITY_MODE = "highSecurityMode";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_CREDENTIAL_USAGES = "credentialUsages";
	public static final String FIELD_USED_BY_COUNT = "usedByCount";
	public static final String FIELD_BOUND_COUNT = "boundCount";

	public static final int UUID_MAX_LENGTH = 36;

	public static final int USERNAME_MAX_LENGTH = 64;

	public static final int PASSWORD_MAX_LENGTH_CLEARTEXT = 256;
	public static final int PASSWORD_MAX_LENGTH_ENCRYPTED = 389;
	public static final int DESCRIPTION_MAX_LENGTH = 255;

	public static final int SSH_KEY_MAX_LENGTH = 10240;

	public static final int CREDENTIALS_TYPE_MAX_LENGTH = 32;

	@Setter
	@Getter
	@Column(name = "uuid", length = UUID_MAX_LENGTH)
	private String uuid;

	// Entities built with the no-argument constructor start as USERNAME_PASSWORD. The value is
	// stored as the enum constant's name, which must fit in 32 characters.
	@Setter
	@Getter
	@Enumerated(EnumType.STRING)
	@Column(name = "credentials_type", length = CREDENTIALS_TYPE_MAX_LENGTH)
	private CredentialsType type = CredentialsType.USERNAME_PASSWORD;

	@Setter
	@Getter
	@Column(name = "username", nullable = false, length = USERNAME_MAX_LENGTH)
	private String username;

	// Nullable here; which of password and sshKey must be present depends on type and is checked
	// at persist time.
	@Setter
	@Getter
	@Column(name = "password", length = PASSWORD_MAX_LENGTH_ENCRYPTED)
	@Convert(converter = CryptoAttributeConverter.class)
	private String password;

	@Setter
	@Getter
	@Column(name = "ssh_key", length = SSH_KEY_MAX_LENGTH)
	@Convert(converter = CryptoAttributeConverter.class)
	private String sshKey;

	@Column(name = "secured", nullable = false)
	private boolean highSecurityMode;

	@Setter
	@Getter
	@Column(name = "description", length = DESCRIPTION_MAX_LENGTH)
	private String description;

	// Starts as an empty set. This side does not own the foreign key, so adding elements here
	// alone writes nothing to the database.
	@Setter
	@Getter
	@OneToMany(mappedBy = "deviceCredential")
	private Set<DeviceCredentialUsageEntity> credentialUsages = Sets.newHashSet();

	// Not stored; filled through the eleven-argument constructor or the setters, and carried over
	// by copy().
	@Setter
	@Getter
	@Transient
	private int usedByCount;

	@Setter
	@Getter
	@Transient
	private int boundCount;

	public DeviceCredentialEntity(Long id,
				      Long createTime,
				      String uuid,
				      CredentialsType type,
				      String username,
				      String password,
				      String sshKey,
				      boolean highSecurityMode,
				      String description) {
		// Delegates with both counts set to zero.
		this(id, createTime, uuid, type, username, password, sshKey, highSecurityMode, description, 0L, 0L);
	}

	public DeviceCredentialEntity(Long id,
				      Long createTime,
				      String uuid,
				      CredentialsType type,
				      String username,
				      String password,
				      String sshKey,
				      boolean highSecurityMode,
				      String description,
				      Long usedByCount,
				      Long boundCount) {
		this.id = id;
		this.createTime = createTime;
		this.uuid = uuid;
		this.type = type;
		this.username = username;
		this.password = password;
		this.sshKey = sshKey;
		this.highSecurityMode = highSecurityMode;
		this.description = description;
		// The counts arrive as Long and are narrowed with intValue(); a null count throws
		// NullPointerException on unboxing.
		this.usedByCount = usedByCount.intValue();
		this.boundCount = boundCount.intValue();
	}

	public boolean isHighSecurityMode() {
		return highSecurityMode;
	}

	// Only a change from true to false throws.
	public void setHighSecurityMode(boolean highSecurityMode) {
		if (this.highSecurityMode && !highSecurityMode) {
			throw new IllegalArgumentException("Setting 'high security mode' to false is not allowed!");
		}
		this.highSecurityMode = highSecurityMode;
	}

	@PrePersist
	private void validateAndSetUuid() {
		// These checks run before the uuid is assigned, so an entity that throws here never gets
		// one from this method.
		validatePasswordOnlyOrUsernameOnlyCase();
		validateUsernamePasswordOrUsernameSshCase();

		// Every type except PASSWORD_ONLY needs a non-empty username; for example, USERNAME_SSH
		// with username "" throws.
		if (!type.equals(CredentialsType.PASSWORD_ONLY)) {
			if(this.username == null || this.username.isEmpty()) {
				throw new IllegalStateException("Field 'username' must not be null/empty");
			}
		}

		if (this.uuid == null) {
			this.uuid = UUID.randomUUID().toString();
		}
	}

	// Applies only to USERNAME_PASSWORD and USERNAME_SSH, which need at least one non-empty
	// secret. For example, USERNAME_PASSWORD with password "" and sshKey null throws, while
	// PASSWORD_ONLY and USERNAME_ONLY pass whatever the secrets hold.
	private void validatePasswordOnlyOrUsernameOnlyCase() {
		boolean isPasswordNotValid = password == null || password.isEmpty();
		boolean isSshKeyNotValid = sshKey == null || sshKey.isEmpty();
		if (!type.equals(CredentialsType.PASSWORD_ONLY) && !type.equals(CredentialsType.USERNAME_ONLY) && isPasswordNotValid && isSshKeyNotValid) {
			throw new IllegalStateException("One of 'password' or 'sshKey' must not be null/empty");
		}
	}

	// For the same two types, throws when both secrets are non-null. The test checks only for
	// null, so password "" with sshKey "k" is rejected too. Together with the previous check, this
	// leaves one secret non-empty and the other null.
	private void validateUsernamePasswordOrUsernameSshCase() {
		if (!(type.equals(CredentialsType.USERNAME_PASSWORD) || type.equals(CredentialsType.USERNAME_SSH)))
			return;
		if (this.password != null && this.sshKey != null)
			throw new IllegalStateException("Only one of 'password' or 'sshKey' can be specified");
	}

	@Override
	public String toString() {
		// Each branch prints secrets only as lengths; a null field counts as zero characters.
		switch(this.type) {
			case USERNAME_PASSWORD: {
				return "DeviceCredentialEntity{" +
						"username = '" + username + '\'' +
						", password = '" + (password == null ? 0 : password.length()) + "' character(s)" +
						", description = '" + description + '\'' +
						"}";
			}
			case USERNAME_SSH:{
				return "DeviceCredentialEntity{" +
						"username = '" + username + '\'' +
						", SSH key = '" + (sshKey == null ? 0 : sshKey.length()) + "' character(s)" +
						", description = '" + description + '\'' +
						"}";
			}
			case USERNAME_ONLY:{
				return "DeviceCredentialEntity{" +
						"username = '" + username + '\'' +
						", description = '" + description + '\'' +
						"}";
			}
			case PASSWORD_ONLY:{
				return "DeviceCredentialEntity{" +
						"password = '" + (password == null ? 0 : password.length()) + "' character(s)" +
						", description = '" + description + '\'' +
						"}";
			}
			// Reached only by a CredentialsType constant that has no branch above.
			default: throw new IllegalStateException("Credential type does not exist " + this.type);
		}
	}

	@Override
	public DeviceCredentialEntity copy() {

		// Uses the no-argument constructor, so the flag starts false and setHighSecurityMode
		// cannot throw. credentialUsages is not copied and stays the new instance's own empty set.
		DeviceCredentialEntity dc = new DeviceCredentialEntity();
		dc.setId(this.id);
		dc.setUuid(this.uuid);
		dc.setHighSecurityMode(this.highSecurityMode);
		dc.setUsername(this.username);
		dc.setPassword(this.password);
		dc.setSshKey(this.sshKey);
		dc.setType(this.type);
		dc.setDescription(this.description);
		dc.setCreateTime(this.createTime);
		dc.setUsedByCount(this.usedByCount);
		dc.setBoundCount(this.boundCount);
		return dc;
	}
}
