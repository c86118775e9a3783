/*
 * Carries a preset id and last push time, both fixed at construction, plus a push state that can
 * change afterwards; Lombok generates getters, equality and toString over all three fields.
 */
package net.dravevan.data.repository.job.push.preset;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class PushPresetRunStatisticsModel {

    private final Long id;

    private PushOperationState pushState;

    private final Long lastPushTime;

    /**
     * Leaves pushState null until updatePushState sets it.
     */
    public PushPresetRunStatisticsModel(final Long id, final Long lastPushTime) {
        this.id = id;
        this.lastPushTime = lastPushTime;
    }

    /**
     * Equality and hashCode include pushState, so calling this changes both.
     */
    public void updatePushState(PushOperationState pushState) {
        this.pushState = pushState;
    }

}
