package software.pritanor.core_api.operation.discovery.data;

import java.io.Serializable;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import software.pritanor.core_api.data.Credential;
import software.pritanor.core_api.shared.ConnectorType;

/**
 * Login attempts over one connector type: the credentials tried and the one that logged in.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuthenticationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConnectorType type;
    private Set<Credential> credentials;
    /**
     * Null when a credential logged in.
     */
    private AuthenticationError error;
    private Credential discoverySuccessfulCredential;
}
