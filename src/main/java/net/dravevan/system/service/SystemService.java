package net.dravevan.system.service;

/**
 * Tag interface for services that don't need to use entity/group tasks.
 *
 */
public interface SystemService extends Service {
}
