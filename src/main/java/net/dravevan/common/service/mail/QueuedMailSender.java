package net.dravevan.common.service.mail;

import org.springframework.boot.autoconfigure.mail.MailProperties;

/**
 * Sends mail messages, either at once or through a queue that is sent periodically.
 */
public interface QueuedMailSender {

    /**
     * Adds the message to the queue for asynchronous delivery.
     */
    void enqueue(RichMailMessage mailMessage);

    /**
     * Sends the message at once with the current mail server properties.
     */
    void send(RichMailMessage mailMessage) throws MailException;

    /**
     * Sends the message with a one-time sender configured from the given properties.
     */
    void sandboxSend(RichMailMessage mailMessage, MailProperties properties) throws MailException;

    /**
     * Tests the connection to the SMTP server of the given properties.
     */
    void sandboxTestConnection(MailProperties properties) throws MailException;

    /**
     * Tests the connection to the SMTP server of the current mail server properties.
     */
    void testConnection() throws MailException;

    void clearQueue();

    int getQueueSize();

    /**
     * Sets the mail server properties that {@link #reconfigure()} applies.
     */
    void setMailServerProperties(MailProperties mailServerProperties);

    /**
     * Applies the current mail server properties to the sender.
     */
    void reconfigure();
}
