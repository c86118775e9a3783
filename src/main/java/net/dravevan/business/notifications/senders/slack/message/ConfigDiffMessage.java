package net.dravevan.business.notifications.senders.slack.message;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.diff2.renderer.DefaultRendererContext;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.impl.backup.ConfigTypeChangedMessageProducer;
import net.dravevan.business.diff2.renderer.impl.backup.slack.SlackDiffRenderer;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractNotificationMessage;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.data.schema.backup.BackupEntity;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object representing a configuration message ready to be sent to a Slack client.
 * Provides texts with config differences between the two different {@link BackupEntity}s rendered
 * in a way that Slack understands it.
 */
public class ConfigDiffMessage extends AbstractNotificationMessage implements DiffNotificationMessage {

    private static final Logger log = LoggerFactory.getLogger(ConfigDiffMessage.class);

    /**
     * {@link DiffSendOptions} options used to correctly generate the configuration diff differences.
     */
    private final DiffSendOptions options;

    /**
     * The original version of the backup.
     */
    private final BackupEntity original;

    /**
     * The revised version of the backup.
     */
    private final BackupEntity revised;

    /**
     * Flag indicating whether this should be considered as a scheduled action
     */
    private final boolean scheduled;

    public ConfigDiffMessage(@NonNull NotificationFormatOptions formatOptions, @NonNull String lineSeparator,
                             @NonNull FQDN fqdn, @NonNull DiffSendOptions options,
                             @NonNull BackupEntity original, @NonNull BackupEntity revised, boolean scheduled) {
        super(formatOptions, lineSeparator, fqdn);

        this.options = options;
        this.scheduled = scheduled;
        this.original = original;
        this.revised = revised;
    }

    /**
     * Returns the notification title.
     *
     * @return initial comment for the message, uses {@link ConfigDiffMessage#getTitleI18N()} to fetch the title
     */
    @Override
    public String getTitle() {
        // The title and the i18n title are the same text; Slack uses it as the initial comment
        // above the diff.
        return this.getTitleI18N();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTitleI18N() {
        var initialComment = new StringBuilder();

        if (this.scheduled) {
            initialComment.append(ApplicationName.VALUE)
                    .append(" detected a configuration change on your device.");

            this.appendFqdn(initialComment);

            initialComment.append(this.getLineSeparator());
            initialComment.append(this.getLineSeparator());

            initialComment.append("Device: ");
            initialComment.append(this.revised.getDevice().getAddress());

            if (!StringUtils.isEmpty(this.original.getDevice().getDescription())) {
                initialComment.append(" - ").append(this.original.getDevice().getDescription());
            }
        } else {
            initialComment.append("Configuration diff for '")
                    .append(this.revised.getDevice().getAddress())
                    .append("'");

            if (!StringUtils.isEmpty(this.revised.getDevice().getDescription())) {
                initialComment.append(" ('")
                        .append(this.revised.getDevice().getDescription())
                        .append("')");
            }

            // Backups of two different devices can be compared; the title then names both, e.g.
            // "Configuration diff for 'a' ('x') & 'b' devices."
            boolean multiDeviceDiff = false;

            // Devices are compared with Objects.equals, so the result depends on the device
            // entity's equals.
            if (!Objects.equals(this.original.getDevice(), this.revised.getDevice())) {
                multiDeviceDiff = true;
                initialComment.append(" & '").append(this.original.getDevice().getAddress()).append("'");

                if (!StringUtils.isEmpty(this.original.getDevice().getDescription())) {
                    initialComment.append(" ('")
                            .append(this.original.getDevice().getDescription())
                            .append("')");
                }
            }

            initialComment.append(" device");
            initialComment.append(multiDeviceDiff ? "s" : "");
            initialComment.append(".");

            // In the manual case the FQDN line follows the closing full stop of the sentence.
            this.appendFqdn(initialComment);
        }

        return initialComment.toString();
    }

    /**
     * Returns the notification text with a configuration diff between the {@link ConfigDiffMessage#original}
     * and the {@link ConfigDiffMessage#revised} configuration versions in a format that can be processed by the slack client.
     *
     * @return notification text
     */
    @Override
    public String getText() {
        // A diff is rendered only when both backups have the same type; two null types count as
        // equal. Otherwise a type-changed message replaces the diff.
        if (Objects.equals(this.original.getType(), this.revised.getType())) {
            var context = new DefaultRendererContext.Builder()
                    .contextSize(this.options.getContextSize())
                    .changeLinesByBlock(this.options.isChangeByBlock())
                    .ignoreEmptyLines(this.options.isIgnoreEmptyLines())
                    .filterDynamicContent(this.options.isFilterDynamicContent())
                    .build();

            try {
                return SlackDiffRenderer.INSTANCE.render(this.original, this.revised, context, DiffRendererType.SLACK);
            } catch (DiffRendererException e) {
                // The log falls back to the exception's class name when it has no message. The
                // caller gets the failure as message text rather than as an exception.
                log.warn("Error occurs while generating diff. Reason = '{}'", Objects.isNull(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
                return "Error occurred while generating diff. " + e.getMessage();
            }
        }

        return ConfigTypeChangedMessageProducer.getMessage(this.original, this.revised);
    }

    private void appendFqdn(final StringBuilder initialComment) {
        // Adds nothing unless the FQDN-in-text option is on; when on, the FQDN starts on its own
        // line.
        if (this.getFormatOptions().isFqdnInNotificationText()) {
            initialComment.append(this.getLineSeparator());
            initialComment.append(this.getFormattedSystemFQDN());
        }
    }

}
