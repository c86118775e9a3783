package net.dravevan.common.service.mail;

import java.util.Properties;

import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.mail.javamail.JavaMailSenderImpl;

/**
 * Copies host, port, credentials, protocol, encoding and the raw JavaMail properties onto the sender.
 */
public class DefaultJavaMailSenderConfigurer implements JavaMailSenderConfigurer {

    @Override
    public void configure(final JavaMailSenderImpl javaMailSender, final MailProperties properties) {
        javaMailSender.setHost(properties.getHost());
        if (properties.getPort() != null) {
            javaMailSender.setPort(properties.getPort());
        }
        javaMailSender.setUsername(properties.getUsername());
        javaMailSender.setPassword(properties.getPassword());
        javaMailSender.setProtocol(properties.getProtocol());
        if (properties.getDefaultEncoding() != null) {
            javaMailSender.setDefaultEncoding(properties.getDefaultEncoding().name());
        }
        final Properties javaMailProperties = new Properties();
        javaMailProperties.putAll(properties.getProperties());
        javaMailSender.setJavaMailProperties(javaMailProperties);
    }
}
