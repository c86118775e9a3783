/*
 * Immutable request naming one push preset whose run statistics are wanted; building it with a
 * null id throws NullPointerException.
 */
package net.dravevan._new.application.push.use_case.preset_get.run_statistics;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class GetPushPresetRunStatisticsCommand {

  @NonNull Long pushPresetId;

  @Override
  public String toString() {
    return "GetPushPresetRunStatisticsCommand{" +
            "pushPresetId=" + pushPresetId +
            '}';
  }
}
