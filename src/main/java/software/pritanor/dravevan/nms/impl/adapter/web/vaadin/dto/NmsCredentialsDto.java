package software.pritanor.dravevan.nms.impl.adapter.web.vaadin.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Credentials of a sync preset as the web layer sees it: username and password, or a token.
 */
@Getter
@Setter
public class NmsCredentialsDto {

    private Long id;

    private String username;

    private String password;

    private String token;

    @Override
    public String toString() {
        // Secrets print as their length only.
        return "NmsCredentialsDto{id=" + id + ", username='" + username + '\''
                + ", password='" + (password != null ? password.length() : 0) + " characters'"
                + ", token='" + (token != null ? token.length() : 0) + " characters'" + '}';
    }
}
