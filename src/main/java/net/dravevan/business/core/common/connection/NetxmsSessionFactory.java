/*
 * Declares a single factory method that returns an NXCSession for an address, port and session
 * listener.
 */
package net.dravevan.business.core.common.connection;

import lombok.NonNull;

import org.netxms.client.NXCSession;
import org.netxms.client.SessionListener;

public interface NetxmsSessionFactory {

  NXCSession get(
      @NonNull String address, @NonNull Integer port, @NonNull SessionListener sessionListener);
}
