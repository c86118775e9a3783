/*
 * Pairs a sender type with an optional recipient and is created through the Lombok builder.
 */
package net.dravevan.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.notifications.senders.SenderType;

@Builder
@Getter
public class NotificationSenderTarget {
    @NonNull
    private final SenderType senderType;
    private final String recipient;

    @Override
    public String toString() {
        return "SendTarget{" +
                "senderType=" + senderType +
                ", recipient='" + recipient + '\'' +
                '}';
    }
}
