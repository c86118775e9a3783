/*
 * Generic contract for objects whose configuration of type T can be read and replaced.
 */
package net.dravevan.system.service;

public interface HasConfig<T> {

    void setConfig(T config);

    T getConfig();
}
