/*
 * Pairs an access key with a nested remote proxy state; toString embeds that state's own toString
 * text.
 */
package net.dravevan._new.application.zone.adapter.web.rest;

import lombok.Data;

@Data
public final class RemoteCoreProxyDto {

    private String accessKey;
    private RemoteProxyStateDto proxyState;

    @Override
    public String toString() {
        return "RemoteCoreProxyDto{" +
                "accessKey='" + accessKey + '\'' +
                ", proxyState=" + proxyState +
                '}';
    }
}
