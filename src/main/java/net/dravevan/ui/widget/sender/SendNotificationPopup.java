/*
 * Wraps the send form in a popup with Cancel and Send buttons and hands the selected sender
 * targets to a confirm listener. The popup owns the set of rows and the state processor and passes
 * both to the form, which fills the set. A processor entry enables Send only when every checked
 * row validates and at least one row is checked. Every change of visibility, including the close
 * after sending, resets all rows and re-applies the processor.
 */
package net.dravevan.ui.widget.sender;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SendNotificationPopup extends PopupView {

    private static final long serialVersionUID = -7052526725427101921L;

    /**
     * Filled by SendNotificationForm during construction; as a HashSet it gives no defined order
     * to the targets built in send().
     */
    private final Set<NotificationSenderStatusLayout> senderStatusLayouts = new HashSet<>();

    private final SendConfirmListener confirmListener;

    private final transient ComponentStateProcessor stateProcessor = new ComponentStateProcessor();

    private final SendNotificationForm sendNotificationForm;

    @SuppressWarnings({"Convert2MethodRef", "ConstantConditions"})
    public SendNotificationPopup(@NonNull VaadinNotificationsService service,
                                 @NonNull SendNotificationForm.Configuration configuration,
                                 @NonNull SendConfirmListener confirmListener) {
        // Empty minimized text with a vertical layout as the popup content; the cast below relies
        // on that layout being the popup component.
        super("", new MVerticalLayout());

        this.confirmListener = confirmListener;

        // Keeps the popup open when the mouse leaves it, so the user can move away while typing a
        // recipient.
        this.setHideOnMouseOut(false);

        MVerticalLayout popupContent = (MVerticalLayout) this.getContent().getPopupComponent();

        this.sendNotificationForm = new SendNotificationForm(service, configuration, stateProcessor, senderStatusLayouts);

        // Starts disabled; the processor entry added at the end of the constructor switches it on
        // and off afterwards.
        MButton sendBtn = new MButton("Send")
                .withEnabled(false)
                .withListener((Button.ClickListener & Serializable) event -> SendNotificationPopup.this.send());

        popupContent
                .add(this.sendNotificationForm)
                .add(
                        new MHorizontalLayout()
                                .add(new MButton("Cancel")
                                        .withListener((Button.ClickListener & Serializable) event -> this.setPopupVisible(false)))
                                .add(sendBtn),
                        Alignment.MIDDLE_CENTER);

        this.stateProcessor.add(sendBtn, new ComponentStateProcessor.ConditionExecutor(() ->
                this.sendNotificationForm.areAllConfigurationsValid() && this.sendNotificationForm.isAtLeastOneSenderSelected(),
                sendBtn::setEnabled
        ));
    }

    @Override
    public void setPopupVisible(boolean visible) {
        // The reset runs on both opening and closing, so a reopened popup starts with nothing
        // checked; apply() then recomputes the Send state, which is disabled once no row is
        // checked.
        this.senderStatusLayouts.forEach(NotificationSenderStatusLayout::toDefault);
        this.stateProcessor.apply();
        super.setPopupVisible(visible);
    }

    private void send() {
        // Each checked row becomes one target; getRecipient yields null for types without
        // recipients.
        List<NotificationSenderTarget> senderTargets = this.senderStatusLayouts.stream()
                .filter(NotificationSenderStatusLayout::isSelected)
                .map(layout -> NotificationSenderTarget.builder()
                        .senderType(layout.getSenderStatus().getSenderType())
                        .recipient(layout.getRecipient())
                        .build())
                .collect(Collectors.toList());

        confirmListener.onConfirm(senderTargets);

        // Closing after the callback also resets the rows for the next opening.
        this.setPopupVisible(false);
    }

    /**
     * Listener for send notification confirmations
     */
    @FunctionalInterface
    public interface SendConfirmListener {

        /**
         * Called when Send button on {@link SendNotificationPopup} was clicked
         *
         * @param senderTargets Targets to be sent to
         */
        void onConfirm(List<NotificationSenderTarget> senderTargets);
    }
}
