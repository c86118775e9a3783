package software.pritanor.core_api;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of every response and message a Core sends to the server.
 */
@Getter
@Setter
@ToString
public abstract class CoreResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String opId;
    private String zoneId;

    /**
     * Hands this response to the processor's method for its own type.
     *
     * @param processor response processor
     */
    public abstract void process(ResponseProcessor processor);
}
