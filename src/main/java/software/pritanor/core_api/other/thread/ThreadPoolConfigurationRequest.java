package software.pritanor.core_api.other.thread;

import software.pritanor.core_api.data.ThreadPoolConfig;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import software.pritanor.core_api.CoreRequest;

/**
 * Sets the sizes of the Core thread pools.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class ThreadPoolConfigurationRequest extends CoreRequest {

    private static final long serialVersionUID = 1L;

    private ThreadPoolConfig discoveryThreadPoolConfig;
    private ThreadPoolConfig backupThreadPoolConfig;
    private ThreadPoolConfig pushThreadPoolConfig;
    private ThreadPoolConfig scanThreadPoolConfig;
    private ThreadPoolConfig expectThreadPoolConfig;

    public String toPrettyString() {
        return "discovery " + discoveryThreadPoolConfig
                + ", backup " + backupThreadPoolConfig
                + ", push " + pushThreadPoolConfig
                + ", scan " + scanThreadPoolConfig
                + ", expect " + expectThreadPoolConfig;
    }
}
