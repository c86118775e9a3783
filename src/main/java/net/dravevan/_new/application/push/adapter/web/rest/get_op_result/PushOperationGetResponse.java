/*
 * Response body for one push operation result: start and finish times as Long values plus its
 * output groups.
 */
package net.dravevan._new.application.push.adapter.web.rest.get_op_result;

import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public final class PushOperationGetResponse {

    /**
     * Lombok puts null checks in the generated setters, so setStartTime(null) throws
     * NullPointerException; finishTime has no such check.
     */
    @NonNull
    private Long startTime;

    private Long finishTime;

    @NonNull
    private Set<OutputGroupDto> outputGroups;

    @Override
    public String toString() {
        return "PushOperationGetResponse{" +
                "startTime=" + startTime +
                ", finishTime=" + finishTime +
                ", outputGroups=" + outputGroups +
                '}';
    }

}
