/*
 * Holds a zone's remote core details: the access key, the core ID and the proxy state, as a
 * mutable value compared on all three fields.
 */
package net.dravevan._new.application.zone.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@EqualsAndHashCode
@Setter
public class RemoteCoreInfoModel {

    @NonNull
    private String accessKey;

    @NonNull
    private String coreId;

    @Override
    public String toString() {
        return "RemoteCoreInfoModel{"
                + "accessKey='" + accessKey + '\''
                + ", coreId='" + coreId + '\''
                + ", proxyState='" + proxyState + '\''
                + '}';
    }

    private RemoteCoreProxyState proxyState;

}
