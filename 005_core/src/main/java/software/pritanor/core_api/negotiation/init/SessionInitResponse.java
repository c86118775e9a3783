package software.pritanor.core_api.negotiation.init;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of the server to a session init: its validation string, encrypted with the zone's access key.
 */
@Data
public class SessionInitResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String validationString;
}
