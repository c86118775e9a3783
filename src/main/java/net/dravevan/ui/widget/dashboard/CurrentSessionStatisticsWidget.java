/*
 * Dashboard tile for statistics of the running session: uptime, counts of discoveries, backups and
 * imports, and min/avg/max job durations from DashboardMetrics. setModel stores the metrics and
 * calls refresh, which rewrites the text of labels held in fields, so refresh works even before
 * build lays them out. Uptime is computed against the current clock on each refresh, so it only
 * advances when refresh is called again. The imports row is hidden when the constructor's profile
 * flag is set.
 */
package net.dravevan.ui.widget.dashboard;

import lombok.NonNull;

import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.Refreshable;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class CurrentSessionStatisticsWidget extends AbstractWidget implements Refreshable, HasModel<DashboardMetrics> {

    private static final long serialVersionUID = 4689259558463579689L;

    /**
     * Placeholder until the first refresh; afterwards the text also includes days.
     */
    private final MLabel uptimeValueLabel = new MLabel("0h 0m 0s");
    private final MLabel discoveriesRunValueLabel = new MLabel("0");
    private final MLabel backupsRunValueLabel = new MLabel("0");
    private final MLabel importsPerformedValueLabel = new MLabel("0");
    private final MLabel discoveryDurationValueLabel = new MLabel("N/A");
    private final MLabel backupDurationValueLabel = new MLabel("N/A");

    /**
     * Transient, so it is not serialized with the widget and is null after deserialization until
     * setModel is called again.
     */
    private transient DashboardMetrics metrics;
    private final boolean isPanoptaProfileActive;

    public CurrentSessionStatisticsWidget(@NonNull final Role role,
                                          final boolean isPanoptaProfileActive) {
        super(role);

        this
                .withUndefinedWidth()
                .withStyleName("tile");

        this.isPanoptaProfileActive = isPanoptaProfileActive;
    }

    @Override
    public void build() {
        // Clearing first lets build run again without doubling rows; the label fields are re-added
        // with their current text.
        this.removeAllComponents();

        this.add(new H2("Current session statistics"));

        this.addRow(new MLabel("Uptime"), uptimeValueLabel);
        this.addRow(new MLabel("Discoveries ran"), discoveriesRunValueLabel);
        this.addRow(new MLabel("Backups ran"), backupsRunValueLabel);
        if (!isPanoptaProfileActive) {
            this.addRow(new MLabel("Imports performed"), importsPerformedValueLabel);
        }
        this.addRow(new MLabel("Discovery duration"), discoveryDurationValueLabel);
        this.addRow(new MLabel("Backup duration"), backupDurationValueLabel);
    }

    private void addRow(final MLabel caption, final MLabel value) {
        caption.setWidth("200px");
        value.setWidth("275px");

        this.add(new MCssLayout(caption, value));
    }

    @Override
    public void refresh() {
        this.updateCurrentSessionUptime(this.metrics.getRuntimeMetrics().getStartTime());
        this.discoveriesRunValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getDiscoveryRanCount()));
        this.backupsRunValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getBackupRanCount()));
        // With values 2, 5 and 9 this reads "min: 2s, avg: 5s, max: 9s ", including the trailing
        // space.
        this.discoveryDurationValueLabel.setValue("min: "
                + this.metrics.getRuntimeMetrics().getDiscoveryJobDurationMetrics().getMinSec()
                + "s, avg: "
                + this.metrics.getRuntimeMetrics().getDiscoveryJobDurationMetrics().getAvgSec()
                + "s, max: "
                + this.metrics.getRuntimeMetrics().getDiscoveryJobDurationMetrics().getMaxSec()
                + "s ");

        this.backupDurationValueLabel.setValue("min: "
                + this.metrics.getRuntimeMetrics().getBackupJobDurationMetrics().getMinSec()
                + "s, avg: "
                + this.metrics.getRuntimeMetrics().getBackupJobDurationMetrics().getAvgSec()
                + "s, max: "
                + this.metrics.getRuntimeMetrics().getBackupJobDurationMetrics().getMaxSec()
                + "s ");

        // Updated even when the imports row is not shown.
        this.importsPerformedValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getImportRanCount()));
    }

    private void updateCurrentSessionUptime(final long applicationStartTime) {
        // The start time must be in epoch milliseconds, the same clock as
        // System.currentTimeMillis.
        long difference = System.currentTimeMillis() - applicationStartTime;

        final long secondsInMilli = 1000;
        final long minutesInMilli = secondsInMilli * 60;
        final long hoursInMilli = minutesInMilli * 60;
        final long daysInMilli = hoursInMilli * 24;

        // Splits the elapsed milliseconds by repeated division and remainder, largest unit first.
        // 90061000 ms gives 1 day with 3661000 left, then 1 hour, 1 minute and 1 second, shown as
        // "1d 1h 1m 1s".
        long elapsedDays = difference / daysInMilli;
        difference = difference % daysInMilli;

        long elapsedHours = difference / hoursInMilli;
        difference = difference % hoursInMilli;

        long elapsedMinutes = difference / minutesInMilli;
        difference = difference % minutesInMilli;

        long elapsedSeconds = difference / secondsInMilli;

        this.uptimeValueLabel.setValue(
                String.format("%dd %dh %dm %ds", elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds)
        );
    }

    @Override
    public void setModel(@NonNull final DashboardMetrics model) {
        // Each new model replaces the old one and is shown at once.
        this.metrics = model;

        this.refresh();
    }

    @Override
    public DashboardMetrics getModel() {
        return this.metrics;
    }
}
