/*
 * Records a preset's run statistics: the id and last push time are fixed at construction, while
 * the push state can change later through updatePushState.
 */
package net.dravevan._new.application.push.domain;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

/**
 * Run statistics for the PushPresetModel (push state and last push time)
 */
@Getter
@EqualsAndHashCode
@AllArgsConstructor
@RequiredArgsConstructor
public class PushPresetRunStatisticsModel {

    private final Long id;
    /**
     * The two-argument constructor leaves this null; since equals and hashCode include it,
     * updating it changes the object's hash.
     */
    private PushOperationState pushState;
    private final Long lastPushTime;

    public void updatePushState(PushOperationState pushState) {
        this.pushState = pushState;
    }

    @Override
    public String toString() {
        return "PushPresetRunStatisticsModel{" +
                "id=" + id +
                ", pushState=" + pushState +
                ", lastPushTime=" + lastPushTime +
                '}';
    }
}
