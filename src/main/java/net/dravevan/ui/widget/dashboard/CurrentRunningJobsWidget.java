/*
 * Dashboard tile listing counts of currently running jobs, taken from DashboardMetrics. The value
 * labels are fields, so build lays them out and refresh only rewrites their text. setModel stores
 * new metrics and refreshes at once. The Scans row is left out when the profile flag given to the
 * constructor is set, though its label is still updated.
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

public class CurrentRunningJobsWidget extends AbstractWidget implements Refreshable, HasModel<DashboardMetrics> {

    private static final long serialVersionUID = -6117758699755398351L;

    /**
     * Shows active zones over total zones; 3 active out of 5 zones reads "3/5".
     */
    private final MLabel activeZoneValueLabel = new MLabel("0/0");
    private final MLabel runningJobsDiscoveriesValueLabel = new MLabel("0");
    private final MLabel runningJobsBackupsValueLabel = new MLabel("0");
    private final MLabel runningJobsScansValueLabel = new MLabel("0");
    private final MLabel runningJobsConfigPushesValueLabel = new MLabel("0");

    private DashboardMetrics metrics;
    private final boolean isPanoptaProfileActive;

    public CurrentRunningJobsWidget(@NonNull final Role role, final boolean isPanoptaProfileActive) {
        super(role);

        this
                .withUndefinedWidth()
                .withStyleName("tile");

        this.isPanoptaProfileActive = isPanoptaProfileActive;
    }

    @Override
    public void build() {
        // Clearing first lets build run again without doubling rows; the same label instances are
        // re-added and keep their current values.
        this.removeAllComponents();

        // build widget
        this.add(new H2("Currently running jobs"));

        this.addRow(new MLabel("Active zones"), activeZoneValueLabel);
        this.addRow(new MLabel("Discoveries"), runningJobsDiscoveriesValueLabel);
        this.addRow(new MLabel("Backups"), runningJobsBackupsValueLabel);
        if (!isPanoptaProfileActive) {
            this.addRow(new MLabel("Scans"), runningJobsScansValueLabel);
        }
        this.addRow(new MLabel("Config Pushes"), runningJobsConfigPushesValueLabel);
    }

    private void addRow(final MLabel caption, final MLabel value) {
        // Fixed widths keep captions and values aligned as columns across rows.
        caption.setWidth("175px");
        value.setWidth("100px");

        this.add(new MCssLayout(caption, value));
    }

    @Override
    public void refresh() {
        // Requires metrics to be set; calling refresh before setModel throws NullPointerException.
        this.activeZoneValueLabel.setValue(this.metrics.getRuntimeMetrics().getActiveZoneCount() + "/" + this.metrics.getDatabaseMetrics().getZoneCount());
        this.runningJobsDiscoveriesValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getDiscoveryDeviceJobRunningCount()));
        this.runningJobsBackupsValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getBackupDeviceJobRunningCount()));
        // Set even when the Scans row is not shown, so showing it later needs no extra refresh.
        this.runningJobsScansValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getScanTargetJobRunningCount()));
        this.runningJobsConfigPushesValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getPushDeviceJobRunningCount()));
    }

    @Override
    public void setModel(@NonNull DashboardMetrics model) {
        this.metrics = model;

        this.refresh();
    }

    @Override
    public DashboardMetrics getModel() {
        return this.metrics;
    }

    @Override
    public boolean isValid() {
        // Read-only display: there is nothing to validate or edit, so it always reports valid and
        // never modified.
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }
}
