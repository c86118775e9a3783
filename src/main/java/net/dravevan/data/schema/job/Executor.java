package net.dravevan.data.schema.job;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Object storing the executor of the job.
 *
 */
@Embeddable
@Builder
@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class Executor {

    /**
     * Required column. A null executor is not rejected here and would print as "null" in the
     * pretty string.
     */
    @Column(nullable = false)
    private String executor;

    @Column(name = "ip_address")
    private String ipAddress;

    /**
     * Builds a pretty executor string. Format is:<BR>
     * {@code <executor's name> [@<executor's IP address>]}
     *
     * @return pretty executor string
     */
    public String getExecutorAsPrettyString() {
        StringBuilder builder = new StringBuilder();
        builder.append(executor);

        // Without an IP the result is just the name, e.g. "ops". With one it is "ops@" followed by
        // the address.
        if (ipAddress != null) {
            builder.append("@").append(ipAddress);
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return "Executor{"
                + "executor='" + executor + '\''
                + ", ipAddress='" + ipAddress + '\''
                + '}';
    }
}
