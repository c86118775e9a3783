/*
 * Passes the oldest-email-configuration lookup straight to an EmailConfigRepositoryCustom given to
 * the constructor, adding no logic of its own.
 */
package net.dravevan.data.repository.notification.email_config;

import lombok.NonNull;

import net.dravevan.data.schema.notification.EmailConfigEntity;

public class EmailConfigRepositoryCustomImpl implements EmailConfigRepositoryCustom {

    @NonNull
    private final EmailConfigRepositoryCustom delegate;

    public EmailConfigRepositoryCustomImpl(
            @NonNull EmailConfigRepositoryCustom emailConfigRepositoryDefaultImpl) {
        this.delegate = emailConfigRepositoryDefaultImpl;
    }

    @Override
    public EmailConfigEntity findFirstByOrderByCreateTimeAsc() {
        // No null check is done here, so a null from the delegate reaches the caller unchanged.
        return this.delegate.findFirstByOrderByCreateTimeAsc();
    }
}
