/*
 * Immutable result of a domain security lookup, carrying the required set of zone IDs the domain
 * can access. build() throws if that set is null.
 */
package software.pritanor.dravevan.nms.spi.use_case.domain_security_info_get;

import java.util.Arrays;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder(builderClassName = "DomainSecurityInfoBuilder")
public final class DomainSecurityInfo {

    @NonNull
    private final Set<Long> accessibleZones;

    @Override
    public String toString() {
        return "DomainSecurityInfo{accessibleZones=" + Arrays.toString(accessibleZones.toArray()) + '}';
    }
}
