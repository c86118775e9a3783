/*
 * Declares a lookup of the earliest-created email configuration, returned as a plain entity rather
 * than an Optional.
 */
package net.dravevan.data.repository.notification.email_config;

import net.dravevan.data.schema.notification.EmailConfigEntity;

public interface EmailConfigRepositoryCustom {

    EmailConfigEntity findFirstByOrderByCreateTimeAsc();
}
