/*
 * Base for notification senders that ties each send operation to the service lifecycle inherited
 * from AbstractSystemService. doInit loads the config through fetchConfig and stores it via
 * setConfig, and doStart returns the config's enabled flag as its start result. Each public send
 * method checks isRunning first and, if running, delegates to the matching do* method that
 * subclasses implement. Config changes go through setConfig, which refuses them while the service
 * runs, so reconfigureSender stops, sets and restarts in that order.
 */
package net.dravevan.business.notifications.senders;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.component.export.BackupFile;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.message.NotificationMessageFactory;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.Configurable;
import net.dravevan.system.service.AbstractSystemService;
import net.dravevan.system.service.ServiceInitException;

import org.springframework.context.ApplicationContext;

/**
 * A superclass for {@link NotificationSender} implementations.
 * <p>
 * The config attribute, besides implementing the {@link net.dravevan.system.service.HasConfig#getConfig()} also tells
 * whether the service is enabled.
 *
 * @param <T> type of the config
 */
@Slf4j
public abstract class AbstractNotificationSender<T extends Configurable> extends AbstractSystemService implements NotificationSender<T> {

    /**
     * Monitor used only by setConfig, so the running check, the assignment and onConfigChanged
     * happen as one step with respect to other setConfig calls; getConfig reads the field without
     * it.
     */
    private final Object lock = new Object[0];
    private final NotificationMessageFactory messageFactory;
    /**
     * Null until doInit or another setConfig call stores a value; doStart dereferences it, so init
     * must succeed before start.
     */
    private T config;

    protected AbstractNotificationSender(@NonNull ApplicationContext appContext, @NonNull NotificationMessageFactory messageFactory) {
        super(appContext);
        this.messageFactory = messageFactory;
        // The factory receives the separator once, at construction; later changes to what
        // getLineSeparator() returns are not pushed to it by this class.
        this.messageFactory.setLineSeparator(getLineSeparator());
    }

    protected abstract T fetchConfig();

    @Override
    public void setConfig(@NonNull T config) {
        synchronized (lock) {
            // A change made while running is dropped with only a warning, leaving the old config
            // and skipping onConfigChanged; callers must stop the service first, as
            // reconfigureSender does.
            if (isRunning()) {
                log.warn("[setConfig] Cannot change config while service '{}' is running", getName());
                return;
            }

            log.debug("[setConfig] Service '{}' config changed. From '{}' to '{}'", getName(), this.config, config);
            this.config = config;
            // Runs under the lock after the field already holds the new value, so getConfig()
            // inside the hook returns the new config.
            onConfigChanged(config);
        }
    }

    protected abstract void onConfigChanged(@NonNull T config);

    @Override
    public void sendNotification(@NonNull String title, @NonNull String text) {

        // Unlike the other send methods this one returns nothing, so a drop while not running
        // shows up only in the trace log.
        if (!isRunning()) {
            log.trace("[sendNotification] Notification [title='{}', message='{}'] couldn't be sent. Service '{}' not running."
                    + "  Config = '{}'", title, text, getName(), getConfig());
            return;
        }

        doSendNotification(title, text);
    }

    protected abstract void doSendNotification(@NonNull String title, @NonNull String text);

    @Override
    public SenderResult sendConfigSearch(@NonNull SenderMessageBuilder message, @NonNull BackupFile attachment) {
        if (!isRunning()) {
            log.trace("[sendConfigSearch] Config search notification couldn't be sentService '{}' not running. "
                    + " Config = '{}'", getName(), getConfig());
            // The same result is returned whatever the reason the service is not running, so
            // callers cannot tell a disabled sender from a broken one.
            return SenderResult.SENDER_INVALID_CONFIGURATION;
        } else {
            log.debug("[sendConfigSearch] Service '{}' is running", getName());
        }

        return doSendConfigSearch(message, attachment);
    }

    protected abstract SenderResult doSendConfigSearch(
            @NonNull SenderMessageBuilder message, @NonNull BackupFile attachment);

    @Override
    public SenderResult sendBackupDiff(@NonNull DiffNotificationMessage message, @NonNull DiffSendOptions options) {
        if (!isRunning()) {
            log.trace("[sendBackupDiff] Diff notification couldn't be sent. Service '{}' not running. Config = '{}'",
                    getName(), getConfig());
            return SenderResult.SENDER_INVALID_CONFIGURATION;
        } else {
            log.debug("[sendBackupDiff] Service '{}' is running", getName());
        }

        return doSendBackupDiff(message, options);
    }

    protected abstract SenderResult doSendBackupDiff(
            @NonNull DiffNotificationMessage message, @NonNull DiffSendOptions options);

    @Override
    public SenderResult sendBackups(@NonNull List<SenderMessageBuilder> messages) {
        if (!isRunning()) {
            log.trace("[sendBackups] backups couldn't be sent. Service '{}' not running. Config = '{}'",
                    getName(), getConfig());
            return SenderResult.SENDER_INVALID_CONFIGURATION;
        } else {
            log.debug("[sendBackups] Service '{}' is running", getName());
        }
        return doSendBackups(messages);
    }

    protected abstract SenderResult doSendBackups(@NonNull List<SenderMessageBuilder> messages);

    @Override
    public void reconfigureSender(@NonNull T config) {
        // setConfig ignores changes while running, so the stop must come first; start then runs
        // doStart again, which checks the new config's enabled flag.
        stop();
        setConfig(config);
        start();
    }

    @Override
    public NotificationMessageFactory getMessageFactory(){
        return messageFactory;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        T config = fetchConfig();
        log.debug("[init] Service '{} 'fetched '{}' config. '{}'", getName(), getType().getName(), config);

        // A missing config aborts init with ServiceInitException coded DB_DATA_MALFORMED instead
        // of leaving the field null for doStart.
        if (config == null) {
            log.warn("[init] Cannot init '{}' service. '{}' config not found.", getName(), getType().getName());
            throw new ServiceInitException("Missing email notifications configuration. Malformed DB data",
                    ErrorCode.DB_DATA_MALFORMED);
        }

        // Goes through setConfig so onConfigChanged also runs for the initial config.
        setConfig(config);
    }

    @Override
    protected boolean doStart() {
        // A disabled config makes doStart return false; this case is reported by the return value,
        // not by an exception.
        boolean canStart = getConfig().getEnabled();

        if (!canStart) {
            log.debug("[start] Service '{}' couldn't be started. Config = '{}'", getName(), getConfig());
        } else {
            log.debug("[start] Service '{}' started. Config = '{}'", getName(), getConfig());
        }

        return canStart;
    }

    @Override
    protected void doStop() {
        log.debug("[stop] Service '{}' stopped", getName());
    }

    @Override
    public T getConfig() {
        return config;
    }
}
