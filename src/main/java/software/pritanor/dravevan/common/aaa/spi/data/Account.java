package software.pritanor.dravevan.common.aaa.spi.data;

import lombok.ToString;
import lombok.Value;

/**
 * Account as the AAA module sees it. The password is the stored hash, left out of toString.
 */
@Value
@ToString(exclude = "password")
public class Account {

    String username;

    String password;

    Role role;

    AuthenticationType authType;
}
