package software.pritanor.core_api;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of every request the server sends to a Core.
 */
@Getter
@Setter
@ToString
public abstract class CoreRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String opId;
    private String zoneId;
}
