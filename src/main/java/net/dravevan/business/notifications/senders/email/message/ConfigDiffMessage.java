/*
 * Builds the title and HTML body of a diff notification between two backups. The title uses
 * "change" for scheduled diffs and "diff" otherwise, and it names both device addresses when they
 * differ. When both backups have the same type, the body is an inline-colored unified diff from
 * the email diff renderer, driven by the DiffSendOptions. Otherwise the body is a centered message
 * saying that the config type changed. Either way, the body is placed into
 * ConfigurationDiffTemplate through the TemplateProcessor together with both backups, the flags
 * and the FQDN.
 */
package net.dravevan.business.notifications.senders.email.message;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.infrastructure.fqdn.FQDN;
import net.dravevan.business.diff2.generator.DiffRendererType;
import net.dravevan.business.diff2.renderer.DiffRendererException;
import net.dravevan.business.diff2.renderer.impl.backup.ConfigTypeChangedMessageProducer;
import net.dravevan.business.diff2.renderer.impl.backup.html.email.EmailBackupDiffRenderer;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.color.email.LightColorScheme;
import net.dravevan.business.notifications.NotificationFormatOptions;
import net.dravevan.business.notifications.message.AbstractNotificationMessage;
import net.dravevan.business.notifications.message.DiffNotificationMessage;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.email.templates.ConfigurationDiffTemplate;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.data.schema.backup.BackupEntity;

/**
 * The getters Lombok generates here are private and only serve the title and text methods inside
 * this class.
 */
@Slf4j
@Getter(AccessLevel.PRIVATE)
public final class ConfigDiffMessage extends AbstractNotificationMessage implements DiffNotificationMessage {
    private static final String SINGLE_DEVICE_DIFF_TITLE = "Configuration %s - %s";
    private static final String MULTI_DEVICE_DIFF_TITLE = "Configuration %s - %s : %s";

    private final @NonNull TemplateProcessor processor;
    private final @NonNull DiffSendOptions options;
    private final @NonNull BackupEntity original;
    private final @NonNull BackupEntity revised;

    private final boolean scheduled;
    private final boolean multiDeviceDiff;

    public ConfigDiffMessage(
            @NonNull NotificationFormatOptions formatOptions,
            @NonNull String lineSeparator,
            @NonNull FQDN fqdn,
            @NonNull TemplateProcessor processor,
            @NonNull DiffSendOptions options,
            @NonNull BackupEntity original,
            @NonNull BackupEntity revised,
            boolean scheduled
    ) {
        super(formatOptions, lineSeparator, fqdn);
        this.processor = processor;
        this.options = options;
        this.scheduled = scheduled;
        this.original = original;
        this.revised = revised;
        // This is worked out once at construction. Objects.equals makes two null addresses count
        // as the same device.
        this.multiDeviceDiff = !Objects.equals(original.getDevice().getAddress(), revised.getDevice().getAddress());
    }

    @Override
    protected String getTitleI18N() {
        String word = scheduled ? "change" : "diff";
        return multiDeviceDiff
                ? String.format(MULTI_DEVICE_DIFF_TITLE, word,
                getOriginal().getDevice().getAddress(), getRevised().getDevice().getAddress())
                : String.format(SINGLE_DEVICE_DIFF_TITLE, word, getOriginal().getDevice().getAddress());
    }

    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();

        // A diff is rendered only for matching backup types; a type change cannot be shown as a
        // line diff.
        if (Objects.equals(getOriginal().getType(), getRevised().getType())) {
            try {
                // Filtering, empty lines, block changes and context size come from the send
                // options. Change prefixes, inline colors and the light color scheme are always
                // on, and the unified part of the result is appended.
                builder.append(
                        EmailBackupDiffRenderer.INSTANCE.render(
                                getOriginal(),
                                getRevised(),
                                new HtmlDiffRendererContext.Builder()
                                        .filterDynamicContent(getOptions().isFilterDynamicContent())
                                        .ignoreEmptyLines(getOptions().isIgnoreEmptyLines())
                                        .changeLinesByBlock(getOptions().isChangeByBlock())
                                        .contextSize(getOptions().getContextSize())
                                        .changePrefixed(true)
                                        .inlineColors(true)
                                        .colorScheme(new LightColorScheme())
                                        .build(),
                                DiffRendererType.EMAIL
                        ).getUnified().getUnified().toString()
                );
            } catch (DiffRendererException e) {
                log.warn("Error occurs while generating diff. Reason = '{}'", e.getMessage());
                // On a render error the method returns a plain error string at once, so the
                // template is never applied.
                return "Error occurred while generating diff. " + e.getMessage();
            }
        } else {
            // Three breaks push the type-change message down inside a centered div.
            builder.append("<div style=\"text-align:center;\">");
            builder.append("<br>");
            builder.append("<br>");
            builder.append("<br>");

            builder.append(ConfigTypeChangedMessageProducer.getMessageAsHtml(getOriginal(), getRevised()));

            builder.append("</div>");
        }

        // The FQDN is always passed to the template. showFqdnInText from the format options
        // decides whether it is shown in the text.
        return getProcessor().process(ConfigurationDiffTemplate.builder()
                .origBackup(getOriginal())
                .revBackup(getRevised())
                .diffTable(builder.toString())
                .scheduled(isScheduled())
                .multiDeviceDiff(isMultiDeviceDiff())
                .fqdn(getFqdn().getValue())
                .showFqdnInText(getFormatOptions().isFqdnInNotificationText())
                .build()
        );
    }
}
