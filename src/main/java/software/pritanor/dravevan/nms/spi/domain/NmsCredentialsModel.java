/*
 * Mutable username, password and token, with an id and a creation time; each credential value is
 * replaced through its own update method.
 */
package software.pritanor.dravevan.nms.spi.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NmsCredentialsModel {

    private Long id;

    private Long createTime;

    private String username;

    private String password;

    private String token;

    public void updateUsername(String username) {
        this.username = username;
    }

    public void updatePassword(String password) {
        this.password = password;
    }

    public void updateToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Password and token print only as their length, so a six-letter password shows as '6
        // characters' and a null one as '0 characters', which keeps the values out of the printed
        // text.
        return "NmsCredentialsModel{" + "id=" + this.id + ", createTime=" + this.createTime + ", username='"
                + this.username + '\'' + ", password='"
                + (this.password != null ? this.password.length() : 0) + " characters'"
                + ", token='" + (this.token != null ? this.token.length() : 0) + " characters'" + '}';
    }

}
