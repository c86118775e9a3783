package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Any status other than 0 or 1, including the idle value 2, counts as not started or running.
 */
@Deprecated
@Builder
@ToString
@Getter
public class PushOperationState {

    private final long pushPresetId;
    private final int status;

    // statuses 0 and 1 mark a started or running push
    public boolean isStartedOrRunning() {
        return this.status == 0 || this.status == 1;
    }

    // status 2 marks an idle push
    public static PushOperationState idle(long pushPresetId) {
        return builder()
                .pushPresetId(pushPresetId)
                .status(2)
                .build();
    }

}
