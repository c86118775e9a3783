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
 * Represents the UI form data for the Observium NMS connection.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public final class ObserviumBean
    implements Bean<ObserviumBean>, HasServerUrl, HasSkipCertificate, HasUsername, HasPassword {

  private static final long serialVersionUID = 8436170943155261907L;

  private String serverURL;
  private boolean skipCertificateCheck;
  private String username;
  private String password;

  @Override
  public ObserviumBean cloneBean() {
    // A new field must be copied here as well.
    ObserviumBean bean = new ObserviumBean();
    bean.setServerURL(this.serverURL);
    bean.setSkipCertificateCheck(this.skipCertificateCheck);
    bean.setUsername(this.username);
    bean.setPassword(this.password);

    return bean;
  }

  @Override
  public boolean isModified(@NonNull ObserviumBean bean) {
    return !Objects.equals(this, bean);
  }

  /**
   * Overridden {@code toString()} that shows only the length of #password.
   *
   * @return toString representation of the ObserviumBean
   */
  @Override
  public String toString() {
    return "ObserviumBean{"
        + "serverURL='"
        + serverURL
        + '\''
        + ", skipCertificateCheck="
        + skipCertificateCheck
        + ", username='"
        + username
        + '\''
        + ", password='"
        + (this.password == null ? "null" : password.length() + " characters")
        + '\''
        + '}';
  }
}
