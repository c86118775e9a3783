/*
 * Builder-made bundle of a connector's type, port and login details: username, password, a
 * secured-password flag and SSH key.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;

import software.pritanor.core_api.shared.ConnectorType;

@Builder
@Getter
public class ConnectorInfo {

	private ConnectorType type;
	private int port;

	private String username;
	private String password;
	private boolean securedPassword;
	private String sshKey;
}
