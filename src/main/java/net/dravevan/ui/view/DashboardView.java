/*
 * Shows the dashboard screen: a header area with an optional theme switch, the version label and a
 * newer-version slot, then a license usage indicator, three statistics widgets in one responsive
 * row, and a job history widget. enter builds the widgets once and then calls refresh, which the
 * scheduler also runs every three seconds. Each refresh fetches one DashboardMetrics for the
 * current user and pushes that same object to every registered widget and to the license
 * indicator. Incoming events can replace the newer-version button or update the seat counts
 * between polls.
 */
package net.dravevan.ui.view;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import lombok.NonNull;

import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.business.metrics.shared.dashboard.LicenseKeyInfo;
import net.dravevan.business.version.NewerDravevanVersionEvent;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.widget.DarkThemeSwitchWidget;
import net.dravevan.common.ui.widget.NewerVersionWindow;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.ui.widget.dashboard.CurrentRunningJobsWidget;
import net.dravevan.ui.widget.dashboard.CurrentSessionStatisticsWidget;
import net.dravevan.ui.widget.dashboard.GlobalSystemStatisticsWidget;
import net.dravevan.ui.widget.dashboard.HistoryJobsWidget;
import net.dravevan.ui.widget.dashboard.LicenseUsageIndicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.licensesing.api.dravevan.v2.ProductVersionDto;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.licensing.spi.event.LicenseRefreshedEvent;

@SpringView(name = DashboardView.VIEW)
public class DashboardView extends AbstractApplicationView {
    private static final Logger log = LoggerFactory.getLogger(DashboardView.class);
    private static final long serialVersionUID = 3034409932008878351L;

    /**
     * Navigation name under which the view is registered and which getViewName returns.
     */
    public static final String VIEW = "menu/dashboard";

    @Override
    public String getViewName() {
        return VIEW;
    }

    @NonNull
    private final DravevanApi dravevanApi;
    @NonNull
    private final VaadinHistoryService historyService;

    private final NewerVersionWindow newerVersionWindow = new NewerVersionWindow();

    /**
     * Filled by buildUi; each widget here gets the freshly fetched metrics object as its model on
     * every refresh.
     */
    private final Collection<HasModel<DashboardMetrics>> dashboardMetricsWidgets = new HashSet<>();
    /**
     * Widgets that reload their own data on each refresh instead of taking the shared metrics
     * model.
     */
    private final Collection<Refreshable> refreshables = new HashSet<>();

    /**
     * Written by two sources: the metrics poll in refresh and LicenseRefreshedEvent in onEvent, so
     * whichever runs last sets what is shown.
     */
    private final LicenseUsageIndicator licenseUsageIndicator = new LicenseUsageIndicator();
    /**
     * Stays null when isPanoptaProfileActive() was true during buildUi, so updateNewerVersion must
     * check the same flag before using it.
     */
    private CssLayout newerVersionLayout;

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        // Order matters: the widget collections must be filled by buildUi before refresh hands
        // them data.
        this.buildUi(this.getRole());
        this.refresh();
    }

    /**
     * First run comes three seconds after startup, then one run every three seconds.
     */
    @Scheduled(initialDelay = 3000, fixedRate = 3000)
    @SuppressWarnings("unused")
    private void refresh() {
        // The fetch and all widget updates are handed to UiUtils.accessUi together with this
        // view's UI.
        UiUtils.accessUi(getUI(), () -> {
            final DashboardMetrics metrics = dravevanApi
                    .getDashboardService()
                    .getDashboardMetrics(getUser());

            // One fetch per tick is shared by every widget, so all of them show the same snapshot.
            dashboardMetricsWidgets.forEach(widget -> widget.setModel(metrics));
            licenseUsageIndicator.update(metrics.getRuntimeMetrics().getLicenseKeyInfo());
            refreshables.forEach(Refreshable::refresh);
        });
    }

    @Override
    public void onEvent(final AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // The two checks are separate ifs rather than else-if, so each event type is tested on its
        // own.
        if (event instanceof NewerDravevanVersionEvent) {
            final NewerDravevanVersionEvent versionEvent = (NewerDravevanVersionEvent) event;

            updateNewerVersion(versionEvent.getVersion());
        }

        if (event instanceof LicenseRefreshedEvent) {
            final LicenseRefreshedEvent licenseEvent = (LicenseRefreshedEvent) event;

            // Seat counts come straight from the event; for example 7 used of 10 total gives new
            // LicenseKeyInfo(7, 10).
            licenseUsageIndicator.update(new LicenseKeyInfo(licenseEvent.getUsedSeats(), licenseEvent.getTotalSeats()));
        }
    }

    @Override
    public void onAccessRoleChanged(final Role newAccountRole) {
        // Only the data is reloaded; the widgets keep the role they were built with.
        this.refresh();
    }

    @Override
    protected void buildUi(final Role role) {
        // add color theme switch
        if (getThemeController().isThemeSwitchEnabled()) {
            final DarkThemeSwitchWidget<DravevanUser> darkThemeSwitchWidget = new DarkThemeSwitchWidget<>(getThemeController());

            getViewSettingsContainer().add(darkThemeSwitchWidget);
        }

        // add version label
        final String version = "Version : " + dravevanApi.getDashboardService().getVersion();
        final MLabel versionLabel = new MLabel(version).withUndefinedWidth();
        getViewSettingsContainer().add(versionLabel);

        // check for newer version
        if (!isPanoptaProfileActive()) {
            // Empty holder that updateNewerVersion later fills with a single button.
            newerVersionLayout = new MCssLayout();
            getViewSettingsContainer().add(newerVersionLayout);

            // Shows an already known newer version at once. Later NewerDravevanVersionEvents replace
            // it.
            dravevanApi.getDashboardService().getNewerVersion().ifPresent(this::updateNewerVersion);
        }

        // Widgets read getRole() and the profile flag when they are built, so later role changes
        // do not rebuild them.
        final CurrentSessionStatisticsWidget currentSessionStatisticsWidget = new CurrentSessionStatisticsWidget(this.getRole(), isPanoptaProfileActive());

        currentSessionStatisticsWidget.build();

        dashboardMetricsWidgets.add(currentSessionStatisticsWidget);

        final GlobalSystemStatisticsWidget globalSystemStatisticsWidget = new GlobalSystemStatisticsWidget(this.getRole());

        globalSystemStatisticsWidget.build();

        dashboardMetricsWidgets.add(globalSystemStatisticsWidget);

        final CurrentRunningJobsWidget currentRunningJobsWidget = new CurrentRunningJobsWidget(this.getRole(), isPanoptaProfileActive());

        currentRunningJobsWidget.build();

        dashboardMetricsWidgets.add(currentRunningJobsWidget);

        // The history widget gets the view's context and the history service; it is refreshed
        // through refreshables and also receives this view's events.
        final HistoryJobsWidget historyJobsWidget = new HistoryJobsWidget(getRole(), getEnvironment(), getGroup(), getAccount(), getEventListenersRegister(), historyService);

        historyJobsWidget.build();

        refreshables.add(historyJobsWidget);
        addEventListener(historyJobsWidget);

        // The indicator is still updated when it is not added, but it only appears outside that
        // profile.
        if (!isPanoptaProfileActive()) {
            this.add(licenseUsageIndicator);
        }

        // Components appear in the order they are added: indicator, then the three statistics
        // widgets in one responsive row, then history.
        this.add(new MCssLayout()
                .withFullWidth()
                .add(currentSessionStatisticsWidget)
                .add(globalSystemStatisticsWidget)
                .add(currentRunningJobsWidget)
                .withResponsive(true));

        this.add(historyJobsWidget);
    }

    private void updateNewerVersion(final ProductVersionDto dto) {
        if (!isPanoptaProfileActive()) {
            // Clearing the holder first keeps at most one button, so a later version replaces an
            // earlier one.
            this.newerVersionLayout.removeAllComponents();
            this.newerVersionLayout.addComponent(new MButton()
                    .withCaption("Newer version available")
                    .withListener((Button.ClickListener & Serializable) e -> newerVersionWindow.show(dto.getVersion(), dto.getUrl(), dto.getDescription())));
        }
    }

    public DashboardView(@NonNull final DravevanApi dravevanApi,
                         @NonNull final VaadinHistoryService historyService) {
        this.dravevanApi = dravevanApi;
        this.historyService = historyService;
    }
}
