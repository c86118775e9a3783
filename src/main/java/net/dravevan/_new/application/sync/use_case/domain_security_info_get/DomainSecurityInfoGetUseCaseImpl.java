/*
 * Fetches domain security info by passing the command's account id to the preset persistence and
 * returning its result unchanged, with debug logs before and after the lookup.
 */
package net.dravevan._new.application.sync.use_case.domain_security_info_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.sync.adapter.persistence.SyncPresetPersistence;
import net.dravevan._new.application.sync.adapter.persistence.impl.DomainSecurityInfo;

@Builder
@Slf4j
public final class DomainSecurityInfoGetUseCaseImpl implements DomainSecurityInfoGetUseCase {

    @NonNull
    private final SyncPresetPersistence persistence;

    @Override
    public DomainSecurityInfo getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand command) {

        log.debug("[getDomainSecurityInfo] get domain security info command = '{}'", command);
        // Only the account id is taken from the command; whatever persistence returns, null
        // included, goes straight back to the caller.
        DomainSecurityInfo domainSecurityInfo = this.persistence.getDomainSecurityInfo(command.getAccountId());
        log.debug("[getDomainSecurityInfo] '{}'", domainSecurityInfo);

        return domainSecurityInfo;
    }
}
