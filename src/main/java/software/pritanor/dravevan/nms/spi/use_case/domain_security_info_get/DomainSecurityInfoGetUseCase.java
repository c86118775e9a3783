package software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get;

import lombok.NonNull;

/**
 * Port that returns the zones accessible to the domain named in the command.
 */
public interface DomainSecurityInfoGetUseCase {

    /**
     * Loads domain security info for the domain provided in the command.
     *
     * @param command command containing all necessary data
     * @return found domain security info
     */
    DomainSecurityInfo getDomainSecurityInfo(@NonNull DomainSecurityInfoGetCommand command);
}
