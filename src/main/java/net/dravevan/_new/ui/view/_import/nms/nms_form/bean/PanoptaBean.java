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
 * Represents the UI form data for the Panopta NMS connection. The aggregator address is fixed, so
 * the bean carries only the token and no connection details.
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@EqualsAndHashCode
public final class PanoptaBean implements Bean<PanoptaBean>, HasToken, HasNoConnectionDetails {

  private static final long serialVersionUID = 4127796365209931485L;

  private String token;

  @Override
  public PanoptaBean cloneBean() {
    PanoptaBean panoptaBean = new PanoptaBean();
    panoptaBean.setToken(this.token);

    return panoptaBean;
  }

  @Override
  public boolean isModified(@NonNull PanoptaBean bean) {
    return !Objects.equals(this, bean);
  }

  /**
   * Overridden {@code toString()} that shows only the length of #token.
   *
   * @return toString representation of the PanoptaBean
   */
  @Override
  public String toString() {
    return "PanoptaBean{"
        + "token='"
        + (this.token == null ? "null" : token.length() + " characters")
        + '\''
        + '}';
  }
}
