/*
 * Spring Data repository for push output group entities, combining the shared base repository with
 * the custom query methods.
 */
package net.dravevan.data.repository.job.push.output_group;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface PushOutputGroupRepository extends BaseRepository<PushOutputGroupEntity>, PushOutputGroupRepositoryCustom {
}
