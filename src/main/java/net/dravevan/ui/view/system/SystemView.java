/*
 * Builds the system page: a row with a services list, a scheduled-jobs list and a column holding a
 * trace-logging control, the loggers raised to TRACE and a log file download. Each entry into the
 * view rebuilds the page through buildUi, which clears the view and registers the two list widgets
 * as event listeners. The page content is added only for a logged-in administrator. Any other user
 * gets the no-permission content.
 */
package net.dravevan.ui.view.system;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.ui.view.system.widget.ScheduleJobsListWidget;
import net.dravevan.ui.view.system.widget.ServicesListWidget;
import net.dravevan.ui.view.system.widget.DravevanLogDownloaderWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.other.logging.LogLevel;
import software.pritanor.scheduler.Scheduler;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

@Slf4j
@RequiredArgsConstructor
@SpringView(name = SystemView.VIEW)
public class SystemView extends AbstractApplicationView {

    private static final long serialVersionUID = 8324800244211884516L;

    public static final String VIEW = "system";

    /**
     * Kept as a field, not rebuilt in buildUi, so rows for loggers set to TRACE survive a new
     * entry into the view; the same layout is simply re-added.
     */
    private final MVerticalLayout changedLogLevelLayout = new MVerticalLayout();

    @Override
    public String getViewName() {
        return SystemView.VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        this.withMargin(true);
        buildUi(this.getRole());
    }

    @Override
    protected void onViewRedirectRequest() {
        //noop
    }

    @Override
    public void buildUi(Role role) {
        // Clears what an earlier entry built, so entering again does not stack a second copy of
        // the widgets.
        removeAllComponents();

        ServicesListWidget servicesListWidget = new ServicesListWidget(this.serviceRegistry);
        this.addEventListener(servicesListWidget);

        ScheduleJobsListWidget scheduleJobsListWidget = new ScheduleJobsListWidget(this.scheduler);
        this.addEventListener(scheduleJobsListWidget);

        // Built before the permission check, so its zone lookup runs for every user, even when the
        // widget is never shown.
        DravevanLogDownloaderWidget dravevanLogDownloaderWidget = new DravevanLogDownloaderWidget(this.dravevanApi, getUser());

        MHorizontalLayout layout = new MHorizontalLayout()
                .add(servicesListWidget).add(scheduleJobsListWidget);

        // isLoggedIn is tested first, so getAccount is reached only for a logged-in user; any
        // other role shows the no-permission content instead of the layout.
        if (isLoggedIn() && getAccount().getRole() == Role.ADMINISTRATOR) {
            layout.add(new MVerticalLayout()
                    .add(buildLoggingWidget())
                    .add(changedLogLevelLayout)
                    .add(dravevanLogDownloaderWidget));

            add(layout);
        } else {
            noPermission();
        }
    }

    private Component buildLoggingWidget() {
        TextField packageTextField = new TextField("Logger");
        packageTextField.setWidth(600, Sizeable.Unit.PIXELS);
        packageTextField.setMaxLength(2048);

        MButton applyButton = new MButton("Enable trace logging");
        // The field itself is passed to the handler so it reads the current text on each click and
        // can be cleared after a success.
        applyButton.withListener(event -> onEnableTraceLoggingConfirmation(packageTextField));

        return new MHorizontalLayout().withMargin(false)
                .withDefaultComponentAlignment(Alignment.BOTTOM_CENTER)
                .add(packageTextField)
                .add(applyButton);
    }

    private void onEnableTraceLoggingConfirmation(TextField packageTextField) {
        String pckg = packageTextField.getValue();

        // Only null or empty input is ignored; trimming happens after this check, so text of only
        // spaces reaches the service as an empty name.
        if (pckg == null || pckg.isEmpty()) {
            return;
        } else {
            pckg = pckg.trim();
        }

        try {
            dravevanApi.getSettingsService().updateLocalLoggingLevel(pckg, LogLevel.TRACE);
            // The row is added and the field cleared only after the service call returns without
            // throwing; on failure the typed name stays for correction and the exception message
            // is shown as a warning.
            createRowForChangedPackageName(pckg);

            packageTextField.clear();
        } catch (Exception e) {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    e.getMessage(),
                    Notification.Type.WARNING_MESSAGE
            );
        }
    }

    private void createRowForChangedPackageName(String pckg) {
        MHorizontalLayout row = new MHorizontalLayout();

        // Cancel sets the logger to INFO, not to the level it had before, and removes the row even
        // when that reset throws, after showing the warning.
        row.with(new MLabel().withContent(pckg + " -> " + LogLevel.TRACE))
                .with(new MButton()
                        .withCaption("Cancel")
                        .withListener(buttonClickEvent -> {
                            try {
                                dravevanApi.getSettingsService().updateLocalLoggingLevel(pckg, LogLevel.INFO);
                            } catch (Exception e) {
                                UiUtils.showSanitizedNotification(
                                        "Warning",
                                        e.getMessage(),
                                        Notification.Type.WARNING_MESSAGE
                                );
                            }
                            changedLogLevelLayout.removeComponent(row);
                        }));

        changedLogLevelLayout.add(row);
    }
    
    @NonNull
    private final DravevanApi dravevanApi;
    /**
     * Marked transient so serializing the view skips them. dravevanApi is serialized.
     */
    @NonNull
    private final transient ServiceRegistry serviceRegistry;
    @NonNull
    private final transient Scheduler scheduler;
}
