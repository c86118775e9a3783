/*
 * Stores email configurations through the group base repository. The one added query returns the
 * earliest created configuration, or null when none exists.
 */
package net.dravevan.business.database.repository;

import net.dravevan.schema.EmailConfig;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public interface EmailConfigRepository extends BaseGroupRepository<EmailConfig> {

    EmailConfig findFirstByOrderByCreateTimeAsc();

}
