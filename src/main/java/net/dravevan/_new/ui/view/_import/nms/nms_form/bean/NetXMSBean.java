package net.dravevan._new.ui.view._import.nms.nms_form.bean;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.Bean;

/**
 * Represents the UI form data for the NetXMS NMS connection.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public final class NetXMSBean
    implements Bean<NetXMSBean>, HasServerAddress, HasServerPort, HasUsername, HasPassword {

  private static final long serialVersionUID = -2964317730288406617L;

  private String serverAddress;
  private Integer serverPort;
  private String username;
  private String password;

  @Override
  public NetXMSBean cloneBean() {
    // A new field must be copied here as well.
    NetXMSBean netXMSBean = new NetXMSBean();
    netXMSBean.setServerAddress(this.serverAddress);
    netXMSBean.setServerPort(this.serverPort);
    netXMSBean.setUsername(this.username);
    netXMSBean.setPassword(this.password);

    return netXMSBean;
  }

  @Override
  public boolean isModified(@NonNull NetXMSBean bean) {
    return !Objects.equals(this, bean);
  }

  /**
   * Overridden {@code toString()} that shows only the length of #password.
   *
   * @return toString representation of the NetXMSBean
   */
  @Override
  public String toString() {
    return "NetXMSBean{"
        + "serverAddress='"
        + serverAddress
        + '\''
        + ", serverPort="
        + serverPort
        + ", username='"
        + username
        + '\''
        + ", password='"
        + (this.password == null ? "null" : password.length() + " characters")
        + '\''
        + '}';
  }
}
