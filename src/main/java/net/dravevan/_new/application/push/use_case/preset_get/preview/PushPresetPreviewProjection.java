/*
 * Holds a read-only summary of one push preset for preview listings, with its push state attached
 * afterwards. The six-argument constructor leaves the push state null, while the Lombok builder
 * and all-arguments constructor can set it directly. updatePushStatus later fills in or replaces
 * that state.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.PushOperationState;

@Getter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
public final class PushPresetPreviewProjection {

    private final Long id;
    private final String pushPresetName;
    private final String pushPresetDescription;
    private final String scheduleName;
    private final Long lastPushTime;
    private final Integer deviceCount;
    /**
     * The only mutable field. Lombok's equals and hashCode include it, so updating it changes the
     * hash of a projection already stored in a hash-based collection.
     */
    private PushOperationState pushState;

    /**
     * Leaves pushState null until updatePushStatus is called.
     */
    public PushPresetPreviewProjection(final Long id, final String pushPresetName, final String pushPresetDescription, final String scheduleName, final Long lastPushTime, final Integer deviceCount) {
        this.id = id;
        this.pushPresetName = pushPresetName;
        this.pushPresetDescription = pushPresetDescription;
        this.scheduleName = scheduleName;
        this.lastPushTime = lastPushTime;
        this.deviceCount = deviceCount;
    }

    /**
     * Lombok's NonNull adds a check that throws NullPointerException on null, so the state cannot
     * be reset to null here.
     */
    public void updatePushStatus(@NonNull PushOperationState pushState) {
        this.pushState = pushState;
    }

    @Override
    public String toString() {
        return "PushPresetPreviewProjection{" +
                "id=" + id +
                ", pushPresetName='" + pushPresetName + '\'' +
                ", pushPresetDescription='" + pushPresetDescription + '\'' +
                ", scheduleName='" + scheduleName + '\'' +
                ", lastPushTime=" + lastPushTime +
                ", deviceCount=" + deviceCount +
                ", pushState=" + pushState +
                '}';
    }

}
