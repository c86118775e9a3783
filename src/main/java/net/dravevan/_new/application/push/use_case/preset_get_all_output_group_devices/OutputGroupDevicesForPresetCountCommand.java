/*
 * Immutable query for counting output-group devices of one preset within one account, optionally
 * narrowed by search text.
 */
package net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class OutputGroupDevicesForPresetCountCommand {

  @NonNull Long presetId;
  @NonNull Long accountId;
  /**
   * Unlike the two ids, this is not null-checked; null means no text filter was given.
   */
  @Nullable String searchText;

  @Override
  public String toString() {
    return "OutputGroupDevicesForPresetCountCommand{" +
            "presetId=" + presetId +
            ", accountId=" + accountId +
            ", searchText='" + searchText + '\'' +
            '}';
  }

}
