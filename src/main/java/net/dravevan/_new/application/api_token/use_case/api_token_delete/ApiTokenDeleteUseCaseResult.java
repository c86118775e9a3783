/*
 * Outcome of a bulk API token deletion, listing the identities that were removed and mapping each
 * identity that failed to its error.
 */
package net.dravevan._new.application.api_token.use_case.api_token_delete;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;

@Builder
@Getter
public class ApiTokenDeleteUseCaseResult {

    /**
     * Builder.Default makes an unset field start as an empty list or map rather than null.
     */
    @Builder.Default
    private final List<Identity> successfulRemovals = new ArrayList<>();
    @Builder.Default
    private final Map<Identity, Error> unsuccessfulRemovals = new LinkedHashMap<>();

    @Override
    public String toString() {
        return "ApiTokenDeleteUseCaseResult{" +
                "successfulRemovals=" + successfulRemovals +
                ", unsuccessfulRemovals=" + unsuccessfulRemovals +
                '}';
    }
}
