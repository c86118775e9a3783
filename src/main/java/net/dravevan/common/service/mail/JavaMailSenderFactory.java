package net.dravevan.common.service.mail;

import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Creates new, unconfigured mail senders.
 */
public class JavaMailSenderFactory {

    public JavaMailSenderImpl getMailSender() {
        return new JavaMailSenderImpl();
    }
}
