/*
 * Forwards each custom port query unchanged to one delegate that is fixed when the object is
 * built. Callers therefore see one implementation of the custom interface, whichever
 * implementation was supplied.
 */
package net.dravevan.data.repository.connector.port;

import java.util.Optional;

import lombok.NonNull;

import net.dravevan.data.schema.connector.PortEntity;

/**
 * Wrapper around {@link PortRepositoryDefaultImpl} to make it abstract.
 *
 */
public class PortRepositoryCustomImpl implements PortRepositoryCustom {

    /**
     * Final and assigned once in the constructor, so every call for the object's lifetime reaches
     * the same implementation.
     */
    @NonNull
    private final PortRepositoryCustom delegate;

    public PortRepositoryCustomImpl(@NonNull PortRepositoryCustom portRepositoryDefaultImpl) {
        this.delegate = portRepositoryDefaultImpl;
    }

    @Override
    public void deleteById(Long id) {
        this.delegate.deleteById(id);
    }

    @Override
    public PortEntity findById(Long id) {
        return this.delegate.findById(id);
    }

    @Override
    public Optional<PortEntity> findByPort(Integer number) {
        return this.delegate.findByPort(number);
    }
}
