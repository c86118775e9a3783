package net.dravevan.business.core.specific.operation.push.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.push.PushOperation;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.push.PushPresetEntity;

/**
 * Event signalling that a push operation has finished its execution.
 */
@ToString
public class PushOperationFinishedEvent extends AbstractDravevanEvent {

    /**
     * Fixed serialization version id; changing it breaks compatibility with previously serialized
     * instances.
     */
    private static final long serialVersionUID = -1083870011988704284L;

    /**
     * Operation to which this event is linked.
     */
    @Getter
    private final PushOperation operation;

    /**
     * Preset according to which this operation's jobs were configured.
     */
    @Getter
    private final PushPresetEntity preset;

    /**
     * History job from which this operation was created.
     */
    @Getter
    private PushHistoryJob historyJob;

    /**
     * @param operation Operation to which this event is linked.
     * @param preset    Preset according to which this operation's jobs were configured.
     */
    public PushOperationFinishedEvent(
            @NonNull
            final PushOperation operation,
            @NonNull
            final PushPresetEntity preset
    ) {
        this.operation = operation;
        this.preset = preset;

        this.setIgnoreUserInfo(true);
    }

    /**
     * @param operation  Operation to which this event is linked.
     * @param preset     Preset according to which this operation's jobs were configured.
     * @param historyJob History job from which this operation was created.
     */
    public PushOperationFinishedEvent(
            @NonNull
            final PushOperation operation,
            @NonNull
            final PushPresetEntity preset,
            final PushHistoryJob historyJob
    ) {
        // Delegating first applies the null checks on operation and preset and sets the
        // ignore-user-info flag.
        this(operation, preset);
        // This field is not checked for null. It also stays null when the two-argument constructor
        // is used, so getHistoryJob callers must handle null.
        this.historyJob = historyJob;

        this.setIgnoreUserInfo(true);
    }
}
