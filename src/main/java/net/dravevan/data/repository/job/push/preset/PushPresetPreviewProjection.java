/*
 * Read-only summary of a push preset: its name, description, schedule name, last push time and
 * device count, plus a push state set after construction through updatePushStatus.
 */
package net.dravevan.data.repository.job.push.preset;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
@Builder
public final class PushPresetPreviewProjection {
    private final Long id;
    private final String pushPresetName;
    private final String pushPresetDescription;
    private final String scheduleName;
    private final Long lastPushTime;
    private final Integer deviceCount;
    /**
     * Left null by the six-argument constructor. It is part of equals and hashCode, so the hash
     * shifts once it is set.
     */
    private PushOperationState pushState;

    /**
     * Omits pushState. The Lombok builder and all-arguments constructor take it as a seventh
     * argument.
     */
    public PushPresetPreviewProjection(final Long id, final String pushPresetName, final String pushPresetDescription,
            final String scheduleName, final Long lastPushTime, final Integer deviceCount) {
        this.id = id;
        this.pushPresetName = pushPresetName;
        this.pushPresetDescription = pushPresetDescription;
        this.scheduleName = scheduleName;
        this.lastPushTime = lastPushTime;
        this.deviceCount = deviceCount;
    }

    /**
     * Lombok rejects a null argument with NullPointerException; otherwise any earlier state is
     * overwritten.
     */
    public void updatePushStatus(@NonNull PushOperationState pushState) {
        this.pushState = pushState;
    }

    @Override
    public String toString() {
        return "PushPresetPreviewProjection{id=" + id + ", pushPresetName='" + pushPresetName + '\''
                + ", pushPresetDescription='" + pushPresetDescription + '\'' + ", scheduleName='" + scheduleName
                + '\'' + ", lastPushTime=" + lastPushTime + ", deviceCount=" + deviceCount + ", pushState="
                + pushState + '}';
    }

}
