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
 * Represents the UI form data for the Powercode NMS connection.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public final class PowercodeBean
    implements Bean<PowercodeBean>, HasServerAddress, HasToken, HasSkipCertificate {

  private static final long serialVersionUID = 1645810519393352135L;

  private String serverAddress;
  private String token;
  private boolean skipCertificateCheck;

  @Override
  public PowercodeBean cloneBean() {
    // A new field must be copied here as well, or the clone will never differ from a fresh bean on
    // that field.
    PowercodeBean powercodeBean = new PowercodeBean();
    powercodeBean.setServerAddress(this.serverAddress);
    powercodeBean.setToken(this.token);
    powercodeBean.setSkipCertificateCheck(skipCertificateCheck);

    return powercodeBean;
  }

  @Override
  public boolean isModified(@NonNull PowercodeBean bean) {
    // Relies on the Lombok-generated equals over address, token and the skip flag. Any edit to one
    // of them, including the token, counts as modified.
    return !Objects.equals(this, bean);
  }

  /**
   * Overridden {@code toString()} to give #token some basic security by only showing its length
   * to make it harder to leak.
   *
   * @return toString representation of the PowercodeBean
   */
  @Override
  public String toString() {
    // The token is never printed. A null token shows as "null", and otherwise only its length
    // appears, e.g. "8 characters".
    return "PowercodeBean{"
        + "serverAddress='"
        + serverAddress
        + '\''
        + ", token='"
        + ((this.token == null) ? "null" : (token.length() + " characters"))
        + '\''
        + ", skipCertificateCheck="
        + skipCertificateCheck
        + '}';
  }
}
