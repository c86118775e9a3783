/*
 * Declares getRetention, the one custom query retention repositories add.
 */
package net.dravevan.data.repository.backup.retention;

import net.dravevan.data.schema.backup.retention.BackupsRetention;

public interface BackupsRetentionRepositoryCustom {

    BackupsRetention getRetention();

}
