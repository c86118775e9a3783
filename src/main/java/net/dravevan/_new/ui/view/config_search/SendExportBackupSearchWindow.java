/*
 * Shows a dialog with export options on the left and email or Slack senders on the right, then
 * sends the export to the selected recipients. build wires up both forms and the buttons once.
 * Each show resets every sender status layout, rebuilds the option form and lays everything out
 * again. Send collects the selected senders and passes them, along with the options, to the
 * SendExportListener before closing the window. One ComponentStateProcessor and one set of
 * NotificationSenderStatusLayout objects are shared with the forms.
 */
package net.dravevan._new.ui.view.config_search;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.SeparatorVertical;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.service.pub.vaadin.VaadinNotificationsService;
import net.dravevan.ui.widget.sender.NotificationSenderStatusLayout;
import net.dravevan.ui.widget.sender.SendNotificationForm;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class SendExportBackupSearchWindow extends FWindow {

    private static final long serialVersionUID = 6590351933981495339L;

    private final transient ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
    /**
     * Handed to SendNotificationForm and read back by show and send; send treats every selected
     * entry in the set as a target.
     */
    private final Set<NotificationSenderStatusLayout> senderStatusLayouts = new HashSet<>();
    private final MHorizontalLayout windowLayout;

    private final VaadinNotificationsService notificationsService;
    private final SendExportListener sendExportListener;

    private BackupSearchExportForm searchExportForm;
    private SendNotificationForm sendNotificationForm;

    private MHorizontalLayout controls;

    public SendExportBackupSearchWindow(
            @NonNull final SendExportListener sendExportListener,
            @NonNull final VaadinNotificationsService service) {
        this(new MHorizontalLayout(), sendExportListener, service);
    }

    public SendExportBackupSearchWindow(
            @NonNull final MHorizontalLayout windowLayout,
            @NonNull final SendExportListener sendExportListener,
            @NonNull final VaadinNotificationsService service
    ) {
        this.windowLayout = windowLayout;
        this.sendExportListener = sendExportListener;
        this.notificationsService = service;

        this.withCaptionAsOneLine("Config Search - Send Export");
        this.setResizable(false);
        this.withContent(windowLayout);

        // Building here does not display the window; callers still have to call show.
        this.build();
    }

    private void build() {
        windowLayout
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .withStyleName("margin", "s")
                .withMargin(true);

        searchExportForm = new BackupSearchExportForm(stateProcessor);
        // Limits the sender form to email and Slack and turns off the form's own caption.
        final SendNotificationForm.Configuration configuration = SendNotificationForm.Configuration
                .builder()
                .supportSender(SenderType.EMAIL)
                .supportSender(SenderType.SLACK)
                .setFormCaption(false)
                .descriptionHtml("Please select senders to send selected export.")
                .build();
        sendNotificationForm = new SendNotificationForm(
                notificationsService,
                configuration,
                stateProcessor,
                senderStatusLayouts);
        sendNotificationForm.withUndefinedWidth();

        MButton cancelBtn = new MButton("Cancel").withListener((Button.ClickListener & Serializable) clickEvent -> close());
        MButton sendBtn = new MButton("Send")
                .withStyleName("margin-left", "s")
                .withListener((Button.ClickListener & Serializable) event -> send());

        // Build controls
        controls = (MHorizontalLayout) ((MHorizontalLayout) new MHorizontalLayout()
                .withUndefinedWidth()
                .withDefaultComponentAlignment(Alignment.MIDDLE_RIGHT))
                .withStyleName("margin-top", "l")
                .add(new MCssLayout()
                        .add(cancelBtn)
                        .add(sendBtn)
                );

        // Checked when stateProcessor.apply runs, and all three checks must pass; for example, a
        // valid form with no sender selected leaves Send disabled.
        stateProcessor.add(sendBtn,
                new ComponentStateProcessor.ConditionExecutor<>(() -> searchExportForm.isValid()
                        && sendNotificationForm.areAllConfigurationsValid()
                        && sendNotificationForm.isAtLeastOneSenderSelected(),
                        sendBtn::setEnabled));
    }

    public void show() {
        // Returns each sender status layout to its default state before the window is shown again.
        senderStatusLayouts.forEach(NotificationSenderStatusLayout::toDefault);
        searchExportForm.build();

        // Clearing first lets show be called again without the forms, the separator and the
        // controls being added a second time.
        windowLayout.removeAllComponents();
        windowLayout.add(searchExportForm, Alignment.TOP_CENTER)
                .add((Component) new SeparatorVertical().withStyleName("margin-left", "margin-right", "m"))
                .add(((MVerticalLayout) new MVerticalLayout().withMargin(false))
                        .add(sendNotificationForm)
                        .add(controls, Alignment.MIDDLE_RIGHT)
                );

        // Sets the Send button's enabled state for the rebuilt forms.
        stateProcessor.apply();

        UiUtils.showWindow(this, UI.getCurrent());
    }

    private void send() {
        // Keeps only the selected layouts and maps each one to a target with its sender type and
        // recipient. With email selected and Slack not, the list holds one email target. Because
        // the source is a HashSet, the order of the targets is not fixed.
        final List<NotificationSenderTarget> senderTargets = senderStatusLayouts
                .stream()
                .filter(NotificationSenderStatusLayout::isSelected)
                .map((ui) -> NotificationSenderTarget.builder()
                        .senderType(ui.getSenderStatus().getSenderType())
                        .recipient(ui.getRecipient())
                        .build())
                .collect(Collectors.toList());

        // The listener runs before close, so the window is still open while the listener handles
        // the send.
        sendExportListener.onConfirm(senderTargets, searchExportForm.getSearchExportOptions());
        close();
    }

    @FunctionalInterface
    public interface SendExportListener extends Serializable {
        /**
         * Receives the chosen sender targets and the export options when Send is clicked.
         */
        void onConfirm(@NonNull final List<NotificationSenderTarget> senders,
                       @NonNull final SearchExportOptions exportOptions);
    }
}
