/*
 * Immutable query for one page of a preset's output-group devices within an account, optionally
 * filtered by search text; it carries the same filter fields as the count command plus paging.
 */
package net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.springframework.data.domain.Pageable;

@Value
@Builder
public class OutputGroupDevicesForPresetGetCommand {

  @NonNull Long presetId;
  /**
   * Supplies page number, size and sort; it is required, so building without it throws
   * NullPointerException.
   */
  @NonNull Pageable pageable;
  @NonNull Long accountId;
  /**
   * Optional, left unchecked; null passes through to the query as absent.
   */
  @Nullable String searchText;

  @Override
  public String toString() {
    return "OutputGroupDevicesForPresetGetCommand{" +
            "presetId=" + presetId +
            ", pageable=" + pageable +
            ", accountId=" + accountId +
            ", searchText='" + searchText + '\'' +
            '}';
  }
}
