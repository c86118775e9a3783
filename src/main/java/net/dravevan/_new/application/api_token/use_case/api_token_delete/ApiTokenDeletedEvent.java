/*
 * Event carrying the outcome of a bulk API token deletion, built with the same two collections as
 * the use case result.
 */
package net.dravevan._new.application.api_token.use_case.api_token_delete;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.common.lang.Error;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.AbstractDravevanEvent;

@Builder
@Getter
public class ApiTokenDeletedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -6186360339815273628L;

    /**
     * Builder.Default supplies empty collections when the builder sets nothing, so toString never
     * meets a null field.
     */
    @Builder.Default
    private final List<Identity> successfulRemovals = new ArrayList<>();
    @Builder.Default
    private final Map<Identity, Error> unsuccessfulRemovals = new LinkedHashMap<>();

    /**
     * Failures print as identity=error pairs joined by commas, so two failures give a=e1,b=e2, and
     * an empty map prints as nothing.
     */
    @Override
    public String toString() {
        return "ApiTokenDeletedEvent{" +
                "successfulRemovals=" + Arrays.toString(successfulRemovals.toArray()) +
                ", unsuccessfulRemovals=" + Joiner.on(",").withKeyValueSeparator("=").join(unsuccessfulRemovals) +
                '}';
    }
}
