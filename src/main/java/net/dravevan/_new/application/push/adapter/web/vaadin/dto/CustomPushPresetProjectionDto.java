/*
 * Carries one push preset row for the Vaadin web layer: identity, name, description, raw command
 * text, several counts, last push time and the current push state. Lombok supplies accessors and
 * both constructors. Equality is keyed on uuid alone, and the push state can be replaced later
 * through updatePushStatus.
 */
package net.dravevan._new.application.push.adapter.web.vaadin.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CustomPushPresetProjectionDto {

    private Long id;
    /**
     * Only uuid takes part in equals and hashCode, so two rows with the same uuid but different
     * counts or state compare equal, and changing uuid while the object is a hash set member or
     * map key changes its hash.
     */
    @EqualsAndHashCode.Include
    private String uuid;
    private String pushPresetName;
    private String pushPresetDescription;
    private String commands;
    private Integer commandCount;
    private Long lastPushTime;
    private Integer deviceCount;
    private PushOperationState pushState;
    private Long advancedSettingsId;

    private Integer outputGroupCount;
    private Integer failedDeviceCount;
    private Boolean enableModeUsed;
    private Boolean configureModeUsed;
    private Boolean advancedSettingsOverrides;

    public void updatePushStatus(@NonNull final PushOperationState pushState) {

        this.pushState = pushState;
    }

    @Override
    public String toString() {
        return "CustomPushPresetProjectionDto{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", pushPresetName='" + pushPresetName + '\'' +
                ", pushPresetDescription='" + pushPresetDescription + '\'' +
                ", commands='" + commands + '\'' +
                ", commandCount=" + commandCount +
                ", lastPushTime=" + lastPushTime +
                ", deviceCount=" + deviceCount +
                ", pushState=" + pushState +
                ", advancedSettingsId=" + advancedSettingsId +
                ", outputGroupCount=" + outputGroupCount +
                ", failedDeviceCount=" + failedDeviceCount +
                ", enableModeUsed=" + enableModeUsed +
                ", configureModeUsed=" + configureModeUsed +
                ", advancedSettingsOverrides=" + advancedSettingsOverrides +
                '}';
    }
}
