/*
 * Describes one notification sender. Its type and two flags are fixed at construction. The
 * recipient and the recipient attribute name stay null until their setters are called. The class
 * is Serializable with a fixed serialVersionUID.
 */
package net.dravevan.dto;

import java.io.Serializable;

import lombok.Getter;

import net.dravevan.business.notifications.senders.SenderType;

@Getter
public class NotificationSenderStatus implements Serializable {
    /**
     * Changing this id makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 4276908311555438332L;

    private final SenderType senderType;
    private final boolean configured;
    private final boolean recipientSupported;
    private String recipient;
    private String recipientAttributeName;

    public NotificationSenderStatus(SenderType senderType, boolean configured, boolean recipientSupported) {
        this.senderType = senderType;
        this.configured = configured;
        this.recipientSupported = recipientSupported;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setRecipientAttributeName(String recipientAttributeName) {
        this.recipientAttributeName = recipientAttributeName;
    }

    @Override
    public String toString() {
        // Calls senderType.getName(), so a null sender type throws a NullPointerException here
        // instead of printing "null".
        return "NotificationSenderStatus{" +
                "senderType='" + senderType.getName() + '\'' +
                ", configured=" + configured +
                ", recipientSupported=" + recipientSupported +
                ", recipient='" + recipient + '\'' +
                ", recipientAttributeName='" + recipientAttributeName + '\'' +
                '}';
    }
}
