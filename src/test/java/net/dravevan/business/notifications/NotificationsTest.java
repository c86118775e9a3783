package net.dravevan.business.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.core.event.backup.BackupUploadedEvent;
import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.business.diff2.renderer.TextBackupFilterRegisterHolder;
import net.dravevan.business.notifications.processor.NotificationEventProcessor;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.common.service.mail.MailSenderProperties;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.common.service.mail.RichMailMessage;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.notification.push_over_config.PushoverConfigRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.system.Dravevan;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import software.pritanor.core.backup.filter.CompositeBackupFilterRegistry;
import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.common.aaa.spi.data.Account;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.notification.email_config.EmailConfigMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.notification.slack_config.SlackConfigMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.notification.EmailConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.notification.SlackConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

import stubs.notify.PushoverStandIn;
import stubs.notify.SlackStandIn;

/**
 * Email, Slack and Pushover notifications as NotificationConfiguration wires them: the notification
 * test from settings, and the events the notification processor sends on. Email goes to the SMTP
 * server .ci/run starts on 127.0.0.1:2525, which keeps each mail in the Maildir /tmp/dravevan-mail;
 * Slack and Pushover go to their stand-ins.
 */
@SpringJUnitConfig(NotificationsTest.Notifications.class)
class NotificationsTest {

    private static final String SLACK_TOKEN = "xoxb-test-token";
    private static final String SLACK_CHANNEL = "C0NOTIFY";
    /**
     * The application token NotificationConfiguration hands the Pushover client.
     */
    private static final String PUSHOVER_TOKEN = "<PUSHOVER_API_TOKEN>";
    private static final String PUSHOVER_USER = "u-delivery-key";
    private static final Path MAILDIR = Paths.get("/tmp/dravevan-mail/new");

    private static final SlackStandIn SLACK;
    private static final PushoverStandIn PUSHOVER;

    static {
        try {
            SLACK = SlackStandIn.start(0, SLACK_TOKEN, Set.of(SLACK_CHANNEL));
            PUSHOVER = PushoverStandIn.start(0, PUSHOVER_TOKEN, Set.of(PUSHOVER_USER));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void pointClientsAtStandIns(DynamicPropertyRegistry registry) {
        registry.add("dravevan.server.notifications.slack-api-base-path", SLACK::getApiBasePath);
        registry.add("dravevan.server.notifications.pushover.rest-url", PUSHOVER::getMessagesUrl);
        registry.add("dravevan.server.notifications.mail-scheduler-pool-size", () -> "1");
        registry.add("dravevan.server.notifications.mail-send-periodicity", () -> "200");
        registry.add("dravevan.server.notifications.mail-connection-timeout", () -> "5000");
        registry.add("dravevan.server.notifications.mail-read-timeout", () -> "5000");
        registry.add("dravevan.server.notifications.mail-write-timeout", () -> "5000");
    }

    @AfterAll
    static void stopStandIns() {
        SLACK.close();
        PUSHOVER.close();
    }

    @Autowired
    private NotificationSender<EmailConfigEntity> emailSender;
    @Autowired
    private NotificationSender<SlackConfigEntity> slackSender;
    @Autowired
    private NotificationSender<PushoverConfigEntity> pushoverSender;
    @Autowired
    private NotificationEventProcessor<NotificationConfigEntity> processor;
    @Autowired
    private ApplicationEventPublisher eventPublisher;
    @Autowired
    private QueuedMailSender queuedMailSender;
    @Autowired
    private MailSenderProperties mailSenderProperties;

    private static EmailConfigEntity email(String mailTo, int port) {
        EmailConfigEntity config = new EmailConfigEntity();
        config.setEnabled(true);
        config.setSmtpServer("127.0.0.1");
        config.setSmtpPort(port);
        config.setMailFrom("dravevan@example.net");
        config.setMailTo(mailTo);
        return config;
    }

    private static SlackConfigEntity slack(String token) {
        SlackConfigEntity config = new SlackConfigEntity();
        config.setEnabled(true);
        config.setAppToken(token);
        config.setChannelID(SLACK_CHANNEL);
        return config;
    }

    private static PushoverConfigEntity pushover() {
        PushoverConfigEntity config = new PushoverConfigEntity();
        config.setEnabled(true);
        config.setPushoverDeliveryKey(PUSHOVER_USER);
        return config;
    }

    /**
     * The mails the SMTP server kept for the recipient, waiting up to ten seconds for the first.
     */
    private static List<String> mailsTo(String recipient) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (Stream<Path> files = Files.list(MAILDIR)) {
                List<String> mails = files.map(NotificationsTest::read)
                        .filter(mail -> mail.contains("X-RcptTo: " + recipient))
                        .collect(Collectors.toList());
                if (!mails.isEmpty()) {
                    return mails;
                }
            }
            Thread.sleep(100);
        }
        return List.of();
    }

    private static String read(Path path) {
        try {
            return Files.readString(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String uniqueRecipient() {
        return "ops-" + UUID.randomUUID() + "@example.net";
    }

    @Test
    void emailNotificationTestFromSettingsReachesTheMailServer() throws Exception {
        String recipient = uniqueRecipient();

        emailSender.sendNotificationTest(email(recipient, 2525));

        List<String> mails = mailsTo(recipient);
        assertEquals(1, mails.size());
        assertTrue(mails.get(0).contains("Subject: Email notification test"), mails.get(0));
        assertTrue(mails.get(0).contains("This is a notification test email from Dravevan."), mails.get(0));

        assertThrows(NotificationSenderException.class, () -> emailSender.sendNotificationTest(email(recipient, 1)));
    }

    @Test
    void slackNotificationTestFromSettingsIsPostedToTheChannel() throws Exception {
        slackSender.sendNotificationTest(slack(SLACK_TOKEN));

        assertTrue(SLACK.getPosts().contains(
                new SlackStandIn.Post(SLACK_CHANNEL, "This is a Slack notification test from Dravevan.", null, null, null)));
        assertEquals("invalid_auth", assertThrows(NotificationSenderException.class,
                () -> slackSender.sendNotificationTest(slack("xoxb-revoked"))).getMessage());
    }

    @Test
    void pushoverNotificationTestFromSettingsIsPushed() throws Exception {
        pushoverSender.sendNotificationTest(pushover());

        assertTrue(PUSHOVER.getMessages().contains(new PushoverStandIn.Message(PUSHOVER_USER, 0,
                "Pushover notification test", "This is a Pushover notification test from Dravevan.")));
    }

    @Test
    void eventsAreSentThroughEveryEnabledSender() throws Exception {
        String recipient = uniqueRecipient();
        emailSender.reconfigureSender(email(recipient, 2525));
        slackSender.reconfigureSender(slack(SLACK_TOKEN));
        pushoverSender.reconfigureSender(pushover());
        NotificationConfigEntity config = new NotificationConfigEntity();
        config.setNotifyOnSuccessfulUserLogin(true);
        config.setNotifyWithConfigurationDiff(true);
        config.setDiffContextSize(1);
        processor.reconfigureHandler(config);

        eventPublisher.publishEvent(new DravevanUserLoginSuccessfulEvent(new Account("operator", "hash", null, null)));

        String login = "User 'operator' has logged in to Dravevan.";
        assertTrue(SLACK.getPosts().stream().anyMatch(post -> login.equals(post.text())), SLACK.getPosts().toString());
        assertTrue(PUSHOVER.getMessages().stream().anyMatch(message -> login.equals(message.message())));
        assertTrue(mailsTo(recipient).stream().anyMatch(mail -> mail.contains(login)));

        eventPublisher.publishEvent(new BackupUploadedEvent(BackupConfigChange.builder()
                .oldBackup(backup(1L, "hostname core-1\n mtu 1500\nend\n"))
                .newBackup(backup(2L, "hostname core-1\n mtu 9000\nend\n"))
                .build()));

        assertTrue(SLACK.getPosts().stream().anyMatch(post -> "Configuration_change.diff".equals(post.fileName())
                && post.content().contains("- mtu 1500\n+ mtu 9000\n")), SLACK.getPosts().toString());
        assertTrue(mailsTo(recipient).stream().anyMatch(mail -> mail.contains("Subject: Configuration change - 192.0.2.10")));
    }

    @Test
    void queuedMailPerRecipientReachesEachDeliveredRecipientOnce() throws Exception {
        String recipient = uniqueRecipient();
        emailSender.reconfigureSender(email(recipient, 2525));
        mailSenderProperties.setMessagePerRecipient(true);
        try {
            queuedMailSender.enqueue(new RichMailMessage.Builder("dravevan@example.net", "Dravevan", recipient,
                    "Queued for two recipients.", "Queued mail", "dravevan@example.net").to("ops@example..net").build());

            assertEquals(1, mailsTo(recipient).size());
            // The second recipient keeps failing, so the queue task passes over it several times.
            Thread.sleep(1000);
            assertEquals(1, mailsTo(recipient).size());
        } finally {
            mailSenderProperties.setMessagePerRecipient(false);
            queuedMailSender.clearQueue();
        }
    }

    private static BackupEntity backup(Long id, String content) {
        DeviceEntity device = new DeviceEntity("192.0.2.10", "core router");
        device.setType(DeviceType.CISCO_IOS_ROUTER);
        BackupEntity backup = new BackupEntity();
        backup.setId(id);
        backup.setType(BackupType.TEXT);
        backup.setDevice(device);
        backup.setCreateTime(1709546400L + id);
        backup.setBytesBackup(content.getBytes(StandardCharsets.UTF_8));
        return backup;
    }

    /**
     * NotificationConfiguration with the persistence it reads the stored configs through left
     * out: the tests hand the senders their configs as the settings screens do.
     */
    @Configuration
    @Import({NotificationConfiguration.class, CompositeBackupFilterRegistry.class, TextBackupFilterRegisterHolder.class})
    static class Notifications {

        @Bean
        Dravevan dravevan() {
            Dravevan dravevan = mock(Dravevan.class);
            when(dravevan.getFQDN()).thenReturn(new FQDN("dravevan.example.net"));
            return dravevan;
        }

        @Bean
        RepositoryProvider repositoryProvider() {
            return RepositoryProvider.builder().repositories(List.of(mock(PushoverConfigRepository.class))).build();
        }

        @Bean
        ZoneDatabaseService zoneDatabaseService() {
            return mock(ZoneDatabaseService.class);
        }

        @Bean
        ZoneMapper zoneMapper() {
            return mock(ZoneMapper.class);
        }

        @Bean
        DeviceDatabaseService deviceDatabaseService() {
            return mock(DeviceDatabaseService.class);
        }

        @Bean
        DeviceMapper deviceMapper() {
            return mock(DeviceMapper.class);
        }

        @Bean
        SlackConfigDatabaseService slackConfigDatabaseService() {
            return mock(SlackConfigDatabaseService.class);
        }

        @Bean
        SlackConfigMapper slackConfigMapper() {
            return mock(SlackConfigMapper.class);
        }

        @Bean
        EmailConfigDatabaseService emailConfigDatabaseService() {
            return mock(EmailConfigDatabaseService.class);
        }

        @Bean
        EmailConfigMapper emailConfigMapper() {
            return mock(EmailConfigMapper.class);
        }
    }
}
