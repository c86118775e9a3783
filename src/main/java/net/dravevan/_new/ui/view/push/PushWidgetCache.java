/*
 * Serializable holder of per-widget push state: target count, access to all device targets, last
 * push time and operation state. Lombok generates getters and setters, every field is a nullable
 * wrapper that starts null, and toString prints all four fields.
 */
package net.dravevan._new.ui.view.push;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

final class PushWidgetCache implements Serializable {

    private static final long serialVersionUID = 5938236323992119435L;
    @Getter
    @Setter
    private Integer pushTargetsCount;

    @Getter
    @Setter
    private Boolean hasAccessToAllDeviceTargets;

    @Getter
    @Setter
    private Long lastPushTime;

    @Getter
    @Setter
    private PushOperationState pushOperationState;

    @Override
    public String toString() {
        return "PushWidgetCache{pushTargetsCount=" + pushTargetsCount + ", hasAccessToAllDeviceTargets="
                + hasAccessToAllDeviceTargets + ", lastPushTime=" + lastPushTime + ", pushOperationState="
                + pushOperationState + '}';
    }
}
