/*
 * Spring configuration that assembles the notification subsystem from three senders: email,
 * Pushover and Slack. Each sender is paired with a message factory built from the repository
 * provider, the server FQDN and a shared device list printer. The same three senders, in that
 * order, are handed both to the event processor and to the dispatcher. Email goes through a queued
 * mail sender driven by its own thread-pool scheduler, whose pool size and queue timing come from
 * the bound notification properties. Because the class is a full @Configuration, calls between
 * bean methods return the container's singleton rather than a new object, so the properties,
 * printer and Pushover and Slack senders are each shared.
 */
package net.dravevan.business.notifications;

import com.hubspot.slack.client.SlackClientFactory;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.notifications.message.DeviceListPrinter;
import net.dravevan.business.notifications.processor.NotificationEventProcessor;
import net.dravevan.business.notifications.processor.NotificationEventProcessorImpl;
import net.dravevan.business.notifications.senders.NotificationSender;
import net.dravevan.business.notifications.senders.email.EmailNotificationSender;
import net.dravevan.business.notifications.senders.email.message.EmailNotificationMessageFactory;
import net.dravevan.business.notifications.senders.pushover.PushoverNotificationSender;
import net.dravevan.business.notifications.senders.pushover.client.PushoverProperties;
import net.dravevan.business.notifications.senders.pushover.client.PushoverRestClient;
import net.dravevan.business.notifications.senders.pushover.message.PushoverNotificationMessageFactory;
import net.dravevan.business.notifications.senders.slack.SlackNotificationSender;
import net.dravevan.business.notifications.senders.slack.client.SlackClientBuilder;
import net.dravevan.business.notifications.senders.slack.message.SlackNotificationMessageFactory;
import net.dravevan.business.template.cfg.TemplateConfiguration;
import net.dravevan.common.service.mail.DefaultJavaMailSenderConfigurer;
import net.dravevan.common.service.mail.JavaMailSenderFactory;
import net.dravevan.common.service.mail.MailSenderProperties;
import net.dravevan.common.service.mail.QueuedMailSender;
import net.dravevan.common.service.mail.QueuedMailSenderImpl;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.notification.push_over_config.PushoverConfigRepository;
import net.dravevan.data.schema.notification.EmailConfigEntity;
import net.dravevan.data.schema.notification.NotificationConfigEntity;
import net.dravevan.data.schema.notification.PushoverConfigEntity;
import net.dravevan.data.schema.notification.SlackConfigEntity;
import net.dravevan.system.Dravevan;

import org.springframework.boot.autoconfigure.mail.MailProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.notification.email_config.EmailConfigMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.notification.slack_config.SlackConfigMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;
import software.pritanor.dravevan.persistence.spi.notification.EmailConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.notification.SlackConfigDatabaseService;
import software.pritanor.dravevan.persistence.spi.zone.ZoneDatabaseService;

@Configuration
@EnableConfigurationProperties
@Import({TemplateConfiguration.class})
@RequiredArgsConstructor
public class NotificationConfiguration {

    // Passed as the API token to the Pushover REST client in pushoverRestClient(). It is a
    // compile-time constant, not a bound property like the other Pushover settings.
    private static final String PUSHOVER_API_TOKEN = "<PUSHOVER_API_TOKEN>";

    // Constructor-injected by Lombok's @RequiredArgsConstructor because every field is final.
    // These are the collaborators that the bean methods below pass into senders, factories and the
    // printer.
    private final ApplicationContext appContext;
    private final Dravevan dravevan;
    private final TemplateProcessor templateProcessor;
    private final RepositoryProvider repositoryProvider;
    private final ZoneDatabaseService zoneDatabaseService;
    private final ZoneMapper zoneMapper;
    private final DeviceDatabaseService deviceDatabaseService;
    private final DeviceMapper deviceMapper;
    private final SlackConfigDatabaseService slackConfigDatabaseService;
    private final SlackConfigMapper slackConfigMapper;
    private final EmailConfigDatabaseService emailConfigDatabaseService;
    private final EmailConfigMapper emailConfigMapper;

    // Bound from the dravevan.server.notifications prefix. The mail scheduler pool size and the
    // queued mail sender's periodicity and expiry settings are read from it.
    @Bean
    @ConfigurationProperties("dravevan.server.notifications")
    NotificationProperties notificationProperties() {

        return new NotificationProperties();
    }

    @Bean
    ThreadPoolTaskScheduler mailTaskScheduler() {

        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        // Set before the instance is returned. The container then initializes the scheduler, so
        // this pool size takes effect when its thread pool is created.
        scheduler.setPoolSize(notificationProperties().getMailSchedulerPoolSize());
        return scheduler;
    }

    @Bean
    TaskExecutor asyncNotificationTaskExecutor() {

        // Starts a new thread for every task, named with this prefix and given the lowest thread
        // priority.
        SimpleAsyncTaskExecutor executor = new SimpleAsyncTaskExecutor("async-notification-");
        executor.setThreadPriority(Thread.MIN_PRIORITY);
        return executor;
    }

    // The email sender arrives as a parameter because its bean method needs a QueuedMailSender
    // argument. The Pushover and Slack bean methods take none, so they are called directly and
    // return their singletons.
    @Bean
    NotificationEventProcessor<NotificationConfigEntity> notificationEventProcessor(
            NotificationSender<EmailConfigEntity> emailConfigNotificationSender
    ) {

        NotificationEventProcessorImpl eventProcessor
                = new NotificationEventProcessorImpl(appContext, repositoryProvider);

        // Arrays.asList gives a fixed-size list. The order here is email, Pushover, Slack.
        eventProcessor.setSenders(Arrays.asList(
                emailConfigNotificationSender,
                pushoverNotificationSender(),
                slackNotificationSender()
        ));

        return eventProcessor;
    }

    @Bean
    NotificationSender<EmailConfigEntity> emailNotificationSender(
            QueuedMailSender queuedMailSender
    ) {

        // The message factory is created inline, so it is not a bean of its own. It receives the
        // template processor, the server FQDN and the shared printer.
        return new EmailNotificationSender(
                appContext,
                queuedMailSender,
                emailConfigDatabaseService,
                emailConfigMapper,
                new EmailNotificationMessageFactory(
                        repositoryProvider,
                        dravevan.getFQDN(),
                        templateProcessor,
                        deviceListPrinter()
                ),
                notificationProperties());
    }

    @Bean
    NotificationSender<PushoverConfigEntity> pushoverNotificationSender() {

        return new PushoverNotificationSender(
                appContext,
                pushoverRestClient(),
                repositoryProvider.lookup(PushoverConfigRepository.class),
                new PushoverNotificationMessageFactory(repositoryProvider, dravevan.getFQDN(), deviceListPrinter()));
    }

    @Bean
    NotificationSender<SlackConfigEntity> slackNotificationSender() {

        return new SlackNotificationSender(
                appContext,
                slackClientBuilder(),
                slackConfigDatabaseService,
                slackConfigMapper,
                new SlackNotificationMessageFactory(repositoryProvider, dravevan.getFQDN(), deviceListPrinter())
        );
    }

    @Bean
    JavaMailSenderImpl mailSender() {

        return new JavaMailSenderImpl();
    }

    @Bean
    MailProperties mailProperties() {
        return new MailProperties();
    }

    @Bean
    MailSenderProperties senderProperties() {

        MailSenderProperties senderProperties = new MailSenderProperties();
        // Copies the three queue settings from the notification properties. Since
        // notificationProperties() returns the bound singleton, these are the values loaded under
        // the dravevan.server.notifications prefix.
        senderProperties.setSendPeriodicity(notificationProperties().getMailSendPeriodicity());
        senderProperties.setQueueExpire(notificationProperties().isMailQueueExpire());
        senderProperties.setQueueExpireTime(notificationProperties().getMailQueueExpireTime());
        return senderProperties;
    }

    // Bound from the dravevan.server.notifications.pushover prefix.
    @Bean
    @ConfigurationProperties("dravevan.server.notifications.pushover")
    PushoverProperties pushoverProperties() {
        return new PushoverProperties();
    }

    @Bean
    PushoverRestClient pushoverRestClient() {
        return new PushoverRestClient(PUSHOVER_API_TOKEN, pushoverProperties());
    }

    @Bean
    SlackClientBuilder slackClientBuilder() {

        // The Slack API base path comes from the notification properties, so Slack calls can be
        // pointed at another endpoint through configuration.
        return new SlackClientBuilder(SlackClientFactory.defaultFactory(), notificationProperties().getSlackApiBasePath());
    }

    @Bean
    QueuedMailSender queuedMailSender(MailSenderProperties senderProperties) {

        // The builder gets a fresh JavaMailSenderImpl of its own, plus a factory, a configurer and
        // the shared mailTaskScheduler bean. senderProperties is the injected MailSenderProperties
        // bean holding the periodicity and expiry values.
        return QueuedMailSenderImpl.builder()
                .javaMailSender(new JavaMailSenderImpl())
                .javaMailSenderFactory(new JavaMailSenderFactory())
                .javaMailSenderConfigurer(new DefaultJavaMailSenderConfigurer())
                .taskScheduler(mailTaskScheduler())
                .mailSenderProperties(senderProperties).
                build();
    }

    @Bean
    DeviceListPrinter deviceListPrinter() {

        // A single printer instance is shared by all three message factories. It is given the zone
        // and device database services and their mappers.
        return new DeviceListPrinter(
                zoneDatabaseService,
                zoneMapper,
                deviceDatabaseService,
                deviceMapper
        );
    }

    @Bean
    NotificationDispatcher notificationDispatcher(
            NotificationSender<EmailConfigEntity> emailConfigNotificationSender
    ) {
        // Receives the same senders in the same order as the event processor. For each sender,
        // NotificationDispatcherImpl uses only the first target whose sender type matches, so a
        // sender with no matching target gets no entry in the result map.
        return NotificationDispatcherImpl.builder()
                .senders(Arrays.asList(
                        emailConfigNotificationSender,
                        pushoverNotificationSender(),
                        slackNotificationSender()
                ))
                .build();
    }
}
