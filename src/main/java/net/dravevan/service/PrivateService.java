package net.dravevan.service;

/**
 * Marker interface for services.
 */
public interface PrivateService {
}
