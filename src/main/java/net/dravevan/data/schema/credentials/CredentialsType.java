package net.dravevan.data.schema.credentials;

public enum CredentialsType {

	/**
	 * Credential entry with both username and password defined
	 */
	USERNAME_PASSWORD("Username + password"),

	/**
	 * Credential entry with username only defined
	 */
	USERNAME_ONLY("Username only"),

	/**
	 * Credential entry with password only defined
	 */
	PASSWORD_ONLY("Password only"),

	/**
	 * Credential entry with both username and SSH key defined
	 */
	USERNAME_SSH("Username + SSH key");

	/**
	 * This is the display label. DeviceCredentialEntity stores the constant name, so renaming a
	 * constant changes the stored values.
	 */
	private final String uiValue;

	CredentialsType(String uiValue) {
		this.uiValue = uiValue;
	}

	public String getUiValue() {
		return uiValue;
	}
}
