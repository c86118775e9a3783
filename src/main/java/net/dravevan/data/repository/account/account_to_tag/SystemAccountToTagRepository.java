/*
 * Repository for account-to-tag link entities that adds the custom count, search, paging and
 * delete methods to BaseRepository.
 */
package net.dravevan.data.repository.account.account_to_tag;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface SystemAccountToTagRepository extends BaseRepository<SystemAccountToTagEntity>, SystemAccountToTagRepositoryCustom {
}
