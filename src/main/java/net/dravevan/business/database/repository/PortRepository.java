/*
 * Stores ports, found by port number as an Optional or by id as the entity itself, and deleted by
 * id.
 */
package net.dravevan.business.database.repository;

import java.util.Optional;

import net.dravevan.schema.Port;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface PortRepository extends BaseRepository<Port> {

    Optional<Port> findByPort(Integer port);

    Port findById(Long id);

    void deleteById(Long id);

}
