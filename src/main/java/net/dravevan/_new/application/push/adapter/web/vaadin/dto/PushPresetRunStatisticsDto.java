/*
 * Pairs a push state with the last push time.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@Setter
public class PushPresetRunStatisticsDto {

    /**
     * The Lombok setter rejects null with NullPointerException, but the implicit constructor
     * leaves this field null until it is set.
     */
    @NonNull private PushOperationState pushState;
    private Long lastPushTime;

    @Override
    public String toString() {
        return "PushPresetRunStatisticsDto{" +
                "pushState=" + pushState +
                ", lastPushTime=" + lastPushTime +
                '}';
    }
}
