/*
 * Shared view of a zone proxy's kind and connection status, implemented per proxy type.
 */
package net.dravevan._new.application.zone.domain;

import net.dravevan.data.schema.zone.ProxyType;

public interface ZoneProxyState {

    ProxyType getProxyType();

    boolean isConnected();
}
