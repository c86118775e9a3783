/*
 * Builds a new NXCSession on each call without connecting it, sets its connect and command
 * timeouts from CoreProperties, and registers the caller's listener before returning it.
 */
package net.dravevan.business.core.common.connection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreProperties;

import org.netxms.client.NXCSession;
import org.netxms.client.SessionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public final class NetxmsSessionFactoryImpl implements NetxmsSessionFactory {

  private static final Logger log = LoggerFactory.getLogger(NetxmsSessionFactoryImpl.class);

  /**
   * With the Lombok constructor, passing null here throws NullPointerException at construction.
   */
  @NonNull private final CoreProperties coreProperties;

  @Override
  public NXCSession get(
      final @NonNull String address,
      final @NonNull Integer port,
      final @NonNull SessionListener sessionListener) {

    final int connectTimeout = coreProperties.getNetxmsConnectTimeout();
    final int commandTimeout = coreProperties.getNetxmsCommandTimeout();

    log.trace(
        "Creating new NXCSession '{}:{}', connect timeout '{}', command timeout '{}'",
        address,
        port,
        connectTimeout,
        commandTimeout);

    // Passing true asks the NetXMS client for an encrypted connection.
    NXCSession nxcSession = new NXCSession(address, port, true);

    nxcSession.setConnectTimeout(connectTimeout);
    nxcSession.setCommandTimeout(commandTimeout);
    // The listener is attached before the session is returned, so it is in place before the caller
    // connects.
    nxcSession.addListener(sessionListener);

    return nxcSession;
  }
}
