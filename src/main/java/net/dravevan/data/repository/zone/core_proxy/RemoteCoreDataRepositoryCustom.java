/*
 * Custom fragment for the remote core data repository; it declares no methods.
 */
package net.dravevan.data.repository.zone.core_proxy;

public interface RemoteCoreDataRepositoryCustom {
}
