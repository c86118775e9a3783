/*
 * Record built through a Lombok builder, with getters only, holding a device address, its managed
 * flag, and how the enable and configure passwords are used.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Builder
@Getter
@ToString
public class CliModeChangePasswordInfo {

	private String address;

	private boolean managed;

	private PasswordUsage enablePasswordUsage;
	private PasswordUsage configurePasswordUsage;

	public enum Mode {
		DISCOVERY, BOUND
	}

	public enum Used {
		YES, NO
	}

	/**
	 * Pairs a mode with a yes/no usage flag; building fails with a null for either.
	 */
	@Builder
	@Getter
	public static class PasswordUsage {
		@NonNull private final Mode mode;
		@NonNull private final Used used;
	}
}
