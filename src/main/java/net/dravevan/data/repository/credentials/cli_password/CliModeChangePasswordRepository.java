package net.dravevan.data.repository.credentials.cli_password;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;

import org.springframework.stereotype.Repository;

/**
 * Repository for managing {@link CliModeChangePasswordEntity} objects.
 *
 */
@Repository
public interface CliModeChangePasswordRepository extends BaseRepository<CliModeChangePasswordEntity>,
        CliModeChangePasswordRepositoryCustom {

}
