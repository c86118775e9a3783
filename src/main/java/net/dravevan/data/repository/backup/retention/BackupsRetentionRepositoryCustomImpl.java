/*
 * Forwards getRetention unchanged to another BackupsRetentionRepositoryCustom given to the
 * constructor. The query logic lives entirely in that delegate, and this class adds no behaviour
 * of its own.
 */
package net.dravevan.data.repository.backup.retention;

import lombok.NonNull;

import net.dravevan.data.schema.backup.retention.BackupsRetention;

public class BackupsRetentionRepositoryCustomImpl implements BackupsRetentionRepositoryCustom {

    @NonNull
    private final BackupsRetentionRepositoryCustom delegate;

    public BackupsRetentionRepositoryCustomImpl(BackupsRetentionRepositoryCustom backupsRetentionRepositoryDefaultImpl) {
        this.delegate = backupsRetentionRepositoryDefaultImpl;
    }

    @Override
    public BackupsRetention getRetention() {
        return delegate.getRetention();
    }

}
