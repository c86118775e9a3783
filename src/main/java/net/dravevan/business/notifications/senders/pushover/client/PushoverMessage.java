/*
 * Holds an immutable message built through a Lombok builder, which throws on any null field;
 * toString prints the delivery key's length and never its value.
 */
package net.dravevan.business.notifications.senders.pushover.client;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@Builder
public final class PushoverMessage {

  @NonNull private final String title;

  @NonNull private final String message;

  @NonNull private final MessagePriority priority;

  @NonNull private final String deliveryKey;

  @Override
  public String toString() {
    return "PushoverMessage{" +
        "title='" + title + '\'' +
        ", message='" + message + '\'' +
        ", priority=" + priority +
        ", deliveryKey='" + deliveryKey.length() + " char(s)" + '\'' +
        '}';
  }
}
