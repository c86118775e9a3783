/*
 * Builder-made holder of a username together with a password and SSH key.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class CredentialInfo {

	private String username;
	private String password;
	private String sshKey;

}
