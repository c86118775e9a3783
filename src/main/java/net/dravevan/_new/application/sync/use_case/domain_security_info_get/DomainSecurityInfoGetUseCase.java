package net.dravevan._new.application.sync.use_case.domain_security_info_get;

import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.impl.DomainSecurityInfo;

/**
 * API layer use case to get {@link DomainSecurityInfo} from the persistence
 */
public interface DomainSecurityInfoGetUseCase {

    /**
     * Obtains DomainSecurityInfo via the persistence
     *
     * @param command DomainSecurityInfoGetCommand which contains the accountId associated with the domain security info
     * @return DomainSecurityInfo returned by the persistence for the given accountId
     */
    DomainSecurityInfo getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand command);
}
