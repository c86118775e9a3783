/*
 * Contract for a callback that receives one job message of type T.
 */
package net.dravevan.business.core.specific.operation;

import software.pritanor.core_api.JobMessage;

public interface JobResponseProcessor<T extends JobMessage> {
	void handleResponse(T jobMessage);
}
