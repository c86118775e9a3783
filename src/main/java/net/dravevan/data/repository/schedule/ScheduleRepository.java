/*
 * Spring Data repository for ScheduleEntity that joins BaseRepository operations with the custom
 * lookups from ScheduleRepositoryCustom.
 */
package net.dravevan.data.repository.schedule;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface ScheduleRepository extends BaseRepository<ScheduleEntity>, ScheduleRepositoryCustom {
}
