package net.dravevan.business.core.specific.operation;

import net.dravevan.business.core.common.register.RegistrationKey;

/**
 * Represents various operations that business logic of Dravevan can execute.
 */
public interface Operation {

	/**
	 * Get {@link RegistrationKey} for the {@link Operation} implementation.
	 * 
	 * @return {@link RegistrationKey}
	 */
	RegistrationKey getRegistrationKey();
}
