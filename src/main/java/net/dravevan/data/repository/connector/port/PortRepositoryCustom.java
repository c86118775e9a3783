package net.dravevan.data.repository.connector.port;

import java.util.Optional;

import net.dravevan.data.schema.connector.PortEntity;

/**
 * Provides custom queries to manage {@link PortEntity} object via {@link PortRepository}.
 *
 */
public interface PortRepositoryCustom {

    /**
     * Delete port configuration by its unique ID.
     * @param id
     *          id of {@link PortEntity} object to delete
     */
    void deleteById(Long id);

    /**
     * Find {@link PortEntity} with given {@code id}.
     * @param id
     *          ID of the {@link PortEntity} to find
     * @return found entity or {@code null}
     */
    PortEntity findById(Long id);

    /**
     * Find Port entity by port number.
     * @param number
     *          port to be used
     * @return An Optional of a port entity.
     */
    Optional<PortEntity> findByPort(Integer number);
}
