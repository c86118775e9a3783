/*
 * Answers a domain security info query by passing the command's account ID to the sync preset
 * persistence and returning its result unchanged, logging both the command and the result at debug
 * level.
 */
package software.pritanor.dravevan.nms.impl.use_case.domain_security_info_get;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.nms.impl.adapter.persistence.SyncPresetPersistence;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfo;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetCommand;
import software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get.DomainSecurityInfoGetUseCase;

@Builder
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public final class DomainSecurityInfoGetUseCaseImpl implements DomainSecurityInfoGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(DomainSecurityInfoGetUseCaseImpl.class);

    @NonNull
    private final SyncPresetPersistence persistence;

    @Override
    public DomainSecurityInfo getDomainSecurityInfo(@NonNull final DomainSecurityInfoGetCommand command) {
        log.debug("[getDomainSecurityInfo] get domain security info command = '{}'", command);

        DomainSecurityInfo domainSecurityInfo = persistence.getDomainSecurityInfo(command.getAccountId());
        log.debug("[getDomainSecurityInfo] '{}'", domainSecurityInfo);

        return domainSecurityInfo;
    }

}
