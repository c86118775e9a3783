/*
 * Spring configuration that publishes the backup notification adapter as a bean and imports
 * NotificationConfiguration alongside it. Spring injects the dispatcher, repository provider and
 * Dravevan instance through the Lombok-generated constructor, and the bean method wires them into
 * a NotificationsAdapterImpl.
 */
package net.dravevan._new.application.backup.adapter.notification.cfg;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.notification.NotificationsAdapter;
import net.dravevan._new.application.backup.adapter.notification.NotificationsAdapterImpl;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.notifications.NotificationConfiguration;
import net.dravevan.business.notifications.NotificationDispatcher;
import net.dravevan.system.Dravevan;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({NotificationConfiguration.class})
@RequiredArgsConstructor
public class BackupNotificationConfiguration {

    @NonNull
    private final NotificationDispatcher notificationDispatcher;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final Dravevan dravevan;

    // The FQDN object is taken from Dravevan once, when the bean is created; the adapter keeps it
    // and checks its availability on each notification.
    @Bean
    NotificationsAdapter backupNotification() {
        return NotificationsAdapterImpl.builder()
                .notificationDispatcher(this.notificationDispatcher)
                .repositoryProvider(this.repositoryProvider)
                .fqdn(this.dravevan.getFQDN())
                .build();
    }

}
