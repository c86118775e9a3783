package net.dravevan.common.service.mail;

import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Applies mail server properties to a mail sender.
 */
public interface JavaMailSenderConfigurer {

    void configure(JavaMailSenderImpl javaMailSender, MailProperties properties);
}
