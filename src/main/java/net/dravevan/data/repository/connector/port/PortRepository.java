package net.dravevan.data.repository.connector.port;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.connector.PortEntity;

import org.springframework.stereotype.Repository;

/**
 * Repository for managing {@link PortEntity} objects.
 *
 */
@Repository
public interface PortRepository extends BaseRepository<PortEntity>, PortRepositoryCustom {

}
