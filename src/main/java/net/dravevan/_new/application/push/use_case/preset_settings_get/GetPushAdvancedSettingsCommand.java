/*
 * Immutable request holding the id of the push preset advanced settings to fetch; outside code
 * builds it through the builder, since the constructor is package-private.
 */
package net.dravevan._new.application.push.use_case.preset_settings_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@Builder
@EqualsAndHashCode
public final class GetPushAdvancedSettingsCommand {

  /**
   * Lombok adds a check that throws NullPointerException when the id is null.
   */
  @NonNull
  private final Long pushAdvancedSettingsId;

  @Override
  public String toString() {
    return "GetPushAdvancedSettingsCommand{" +
        "pushAdvancedSettingsId=" + pushAdvancedSettingsId +
        '}';
  }

}
