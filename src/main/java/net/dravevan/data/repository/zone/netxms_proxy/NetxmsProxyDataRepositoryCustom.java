/*
 * Custom fragment contract that deletes the NetxmsProxyDataEntity row with the given id.
 */
package net.dravevan.data.repository.zone.netxms_proxy;

public interface NetxmsProxyDataRepositoryCustom {
    void deleteById(Long id);
}
