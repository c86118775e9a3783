/*
 * Event carrying one push retention value, with a constructor and getter generated by Lombok from
 * the final field.
 */
package net.dravevan._new.application.push.use_case.retention_update;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

@Getter
@RequiredArgsConstructor
public class PushRetentionUpdateEvent extends AbstractDravevanEvent {

  /**
   * The generated constructor throws NullPointerException when given a null retention.
   */
  @NonNull
  private final PushRetention retention;
}
