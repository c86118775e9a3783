/*
 * Forwards deleteById to another implementation of the same fragment interface, which it receives
 * through its constructor; it holds no query logic of its own.
 */
package net.dravevan.data.repository.zone.netxms_proxy;

import lombok.NonNull;

public class NetxmsProxyDataRepositoryCustomImpl implements NetxmsProxyDataRepositoryCustom {

    @NonNull
    private final NetxmsProxyDataRepositoryCustom delegate;

    public NetxmsProxyDataRepositoryCustomImpl(@NonNull NetxmsProxyDataRepositoryCustom netxmsProxyDataRepositoryDefaultImpl) {
        this.delegate = netxmsProxyDataRepositoryDefaultImpl;
    }

    @Override
    public void deleteById(Long id) {
        delegate.deleteById(id);
    }
}
