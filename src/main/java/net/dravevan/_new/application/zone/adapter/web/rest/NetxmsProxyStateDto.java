/*
 * Carries a proxy's connection flag and a reason text; Lombok's @Data supplies getters, setters,
 * equals and hashCode.
 */
package net.dravevan._new.application.zone.adapter.web.rest;

import lombok.Data;

@Data
public final class NetxmsProxyStateDto {

    /**
     * Lombok strips the is prefix here, so the accessors are isConnected() and setConnected().
     */
    private boolean isConnected;
    private String invalidStateReason;

    @Override
    public String toString() {
        return "NetxmsZoneProxyStateDto{" +
                ", isConnected=" + isConnected +
                ", invalidStateReason='" + invalidStateReason + '\'' +
                '}';
    }
}
