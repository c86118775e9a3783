package software.pritanor.core_api.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Sizes of one Core thread pool.
 */
@Data
public class ThreadPoolConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private int coreSize;
    private int maxSize;
    private int keepAliveSecs;
}
