/*
 * Immutable request to run a push on a single output group by id; Lombok's builder rejects a null
 * id with NullPointerException.
 */
package net.dravevan._new.application.push.use_case.operation_start;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@EqualsAndHashCode
@Getter
@Builder
public final class RunPushOnOutputGroupCommand {

    @NonNull
    private final Long pushOutputGroupId;

    @Override
    public String toString() {
        return "RunPushOnOutputGroupCommand{pushOutputGroup=" + pushOutputGroupId + '}';
    }

}
