package software.pritanor.core_api.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Port of a connector.
 */
@Data
public class Port implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer portNumber;
}
