package net.dravevan._new.application.push.adapter.web.rest.operation_start_custom;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.dravevan.business.core.specific.operation.FilterReason;

/**
 * A device a push job did not start on, and why.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RejectedJobDto {

    private String uuid;
    private FilterReason reason;

    @Override
    public String toString() {
        return "RejectedJobDto{" +
                "uuid='" + uuid + '\'' +
                ", reason=" + reason +
                '}';
    }
}
