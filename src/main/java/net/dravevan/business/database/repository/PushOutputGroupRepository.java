/*
 * Reads push output groups by id or by preset, with read-only transactions by default.
 */
package net.dravevan.business.database.repository;

import java.util.Optional;

import net.dravevan.schema.PushOutputGroup;
import net.dravevan.schema.PushPreset;

import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true)
public interface PushOutputGroupRepository extends BaseRepository<PushOutputGroup>, PushOutputGroupRepositoryCustom {

    Optional<PushOutputGroup> findById(long id);

    void delete(PushOutputGroup pushOutputGroup);

    Iterable<PushOutputGroup> findAllByPushPreset(PushPreset pushPreset);

    /**
     * Overrides the read-only default so the bulk delete by preset runs in a writable transaction.
     */
    @Transactional
    void deleteAllByPushPreset(PushPreset pushPreset);

}
