package net.dravevan._new.application.cli_mode_change_password.adapter.persistence.impl.repository;

import net.dravevan.business.database.repository.BaseRepository;
import net.dravevan.schema.CliModeChangePassword;

import org.springframework.transaction.annotation.Transactional;

/**
 * JPA repository for {@link CliModeChangePassword}.
 */
@Transactional
public interface CliModeChangePasswordRepository extends BaseRepository<CliModeChangePassword>, CliModeChangePasswordRepositoryCustom {

    /**
     * Retrieves the total CLI mode password (credential set) count
     *
     * @return the total credential set count
     */
    @Transactional(readOnly = true)
    int count();

    /**
     * Provides ability to delete multiple CLI mode passwords (credential sets) from the repository.
     *
     * @param cliModeChangePasswords mass deletion of {@link CliModeChangePassword}
     */
    @Transactional
    void deleteAll(Iterable<CliModeChangePassword> cliModeChangePasswords);

}
