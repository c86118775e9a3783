/*
 * Joins BaseRepository's methods with the custom query fragment, which Spring Data backs with the
 * class named after it plus the Impl suffix.
 */
package net.dravevan.data.repository.account;

import net.dravevan.data.repository.BaseRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;

import org.springframework.stereotype.Repository;

@Repository
public interface SystemAccountRepository extends BaseRepository<SystemAccountEntity>, SystemAccountRepositoryCustom {
}
