/*
 * Summarises one push preset for a preview listing: name, description, schedule name, push state,
 * last push time, several counts and mode flags. No constructor is declared, so it is built
 * through the implicit no-args constructor and filled by the Lombok setters. Every field starts
 * null until it is set.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.Getter;
import lombok.Setter;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@Setter
public final class PushPresetPreviewProjectionDto {

    private Long id;
    private String pushPresetName;
    private String pushPresetDescription;
    private String scheduleName;
    private PushOperationState pushState;
    private Long lastPushTime;
    private Integer deviceCount;
    private Integer commandCount;
    private Integer outputGroupCount;
    private Integer failedDeviceCount;
    private Boolean enableModeUsed;
    private Boolean configureModeUsed;
    private Boolean advancedSettingsOverrides;

    @Override
    public String toString() {
        // Fields print in declaration order, and an unset field shows as the text null, for
        // example deviceCount=null for an unset count.
        return "PushPresetPreviewProjectionDto{" +
                "id=" + id +
                ", pushPresetName='" + pushPresetName + '\'' +
                ", pushPresetDescription='" + pushPresetDescription + '\'' +
                ", scheduleName='" + scheduleName + '\'' +
                ", pushState=" + pushState +
                ", lastPushTime=" + lastPushTime +
                ", deviceCount=" + deviceCount +
                ", commandCount=" + commandCount +
                ", outputGroupCount=" + outputGroupCount +
                ", failedDeviceCount=" + failedDeviceCount +
                ", enableModeUsed=" + enableModeUsed +
                ", configureModeUsed=" + configureModeUsed +
                ", advancedSettingsOverrides=" + advancedSettingsOverrides +
                '}';
    }
}
