package software.pritanor.core_api.shared;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Password for a CLI mode change (enable or configure).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "password")
public class CliModeChangePassword implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String password;
}
