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
 * Represents the UI form data for the LibreNMS NMS connection.
 *
 */
@SuppressWarnings("unused")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public final class LibreNMSBean
    implements Bean<LibreNMSBean>, HasServerUrl, HasToken, HasSkipCertificate {

  private static final long serialVersionUID = 6937453939044713958L;

  private String serverURL;
  private String token;
  private boolean skipCertificateCheck;

  @Override
  public LibreNMSBean cloneBean() {

    // Field-by-field copy gives a separate instance, so edits to the form bean leave the original
    // untouched. Any new field must be copied here as well.
    LibreNMSBean libreNMSBean = new LibreNMSBean();
    libreNMSBean.setServerURL(this.serverURL);
    libreNMSBean.setToken(this.token);
    libreNMSBean.setSkipCertificateCheck(this.skipCertificateCheck);

    return libreNMSBean;
  }

  @Override
  public boolean isModified(@NonNull LibreNMSBean bean) {
    // Relies on the Lombok-generated equals, which compares all three fields, token included. A
    // null argument is rejected by @NonNull.
    return !Objects.equals(this, bean);
  }

  /**
   * Overridden {@code toString()} to give #token some basic security by only showing its length
   * to make it harder to leak.
   *
   * @return toString representation of the LibreNMSBean
   */
  @Override
  public String toString() {
    // The token is never printed. A null token shows as "null", and otherwise only its length
    // appears, e.g. "12 characters".
    return "LibreNMSBean{"
        + "serverURL='"
        + serverURL
        + '\''
        + ", token='"
        + (this.token == null ? "null" : token.length() + " characters")
        + '\''
        + ", skipCertificateCheck="
        + skipCertificateCheck
        + '}';
  }
}
