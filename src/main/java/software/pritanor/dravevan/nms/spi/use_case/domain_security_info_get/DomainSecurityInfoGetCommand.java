package software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Command object for {@link DomainSecurityInfoGetUseCase}
 *
 * @see DomainSecurityInfoGetUseCase
 */
@Value
@Builder
public class DomainSecurityInfoGetCommand {

    /**
     * ID of the account whose accessible zones are looked up
     */
    @NonNull Long accountId;
}
