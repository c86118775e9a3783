/*
 * Builds a vertical form with an optional caption, a description and one
 * NotificationSenderStatusLayout for each sender status whose type is listed in the configuration,
 * framed by two separators. Each created row is added both to the form and to the set passed in by
 * the caller, and the two query methods scan that set. The caller shares that same set and the
 * state processor with the rows.
 */
package net.dravevan.ui.widget.sender;

import com.vaadin.ui.Alignment;

import java.util.Set;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;

import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.dto.NotificationSenderStatus;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SendNotificationForm extends MVerticalLayout {

    private static final long serialVersionUID = -8402369266579709862L;

    private final Set<NotificationSenderStatusLayout> senderStatusLayouts;

    public SendNotificationForm(@NonNull VaadinNotificationsService service,
                                @NonNull Configuration configuration,
                                ComponentStateProcessor stateProcessor,
                                Set<NotificationSenderStatusLayout> senderStatusLayouts) {
        this.senderStatusLayouts = senderStatusLayouts;

        this.withMargin(false);
        this.addStyleName("send-notification-popup");

        if (configuration.isSetFormCaption()) {
            this.add(new H3()
                    .withValue(configuration.getFormCaption())
                    .withStyleName("text-center"));
        }

        this.add(new MLabel().withFullWidth()
                .withValue(configuration.getDescriptionHtml())
                .withStyleName("white-space-break", "text-center"));

        this.add(new SeparatorHorizontal(), Alignment.MIDDLE_CENTER);

        // Sender statuses come in the service's order; a type not in supportSenders gets no row.
        service.getSenderStatuses().stream()
                .filter(senderStatus -> configuration.getSupportSenders().contains(senderStatus.getSenderType()))
                .forEach(senderStatus -> this.createNotificationSenderLayout(this, senderStatus, stateProcessor));

        this.add(new SeparatorHorizontal(), Alignment.MIDDLE_CENTER);
    }

    /**
     * True for an empty set, so with no rows only isAtLeastOneSenderSelected holds back sending.
     */
    public boolean areAllConfigurationsValid() {
        return this.senderStatusLayouts.stream().allMatch(NotificationSenderStatusLayout::isConfigurationValid);
    }

    /**
     * False for an empty set; with two rows and one of them checked, it returns true.
     */
    public boolean isAtLeastOneSenderSelected() {
        return this.senderStatusLayouts.stream().anyMatch(NotificationSenderStatusLayout::isSelected);
    }

    private void createNotificationSenderLayout(MVerticalLayout contentLayout, NotificationSenderStatus senderStatus, ComponentStateProcessor stateProcessor) {
        NotificationSenderStatusLayout layout = new NotificationSenderStatusLayout(senderStatus, stateProcessor);
        // The row goes into the caller's set as well as the layout, so the popup and this form see
        // the same rows.
        this.senderStatusLayouts.add(layout);
        contentLayout.add(layout);
    }

    @Getter
    @Builder
    public static class Configuration {
        @Singular
        private final Set<SenderType> supportSenders;
        /**
         * When false, no caption header is added and formCaption is ignored.
         */
        private final boolean setFormCaption;
        private final String formCaption;
        private final String descriptionHtml;
    }
}
