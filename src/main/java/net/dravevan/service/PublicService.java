package net.dravevan.service;

/**
 * Marker interface for services.
 */
@Deprecated
public interface PublicService {
}
