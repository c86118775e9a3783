/*
 * Single-method contract for taking in a CoreResponse for handling.
 */
package net.dravevan.business.core;

import software.pritanor.core_api.CoreResponse;

public interface ResponseReceiver {

    void receive(CoreResponse response);
}
