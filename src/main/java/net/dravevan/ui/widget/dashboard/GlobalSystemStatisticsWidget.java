/*
 * Dashboard tile for system-wide totals from DashboardMetrics: devices, credentials, backups and
 * online remote cores. Next to the core count sits a hidden warning button that refresh shows when
 * any remote core reports a different version. Clicking it opens a window with that count near the
 * click point. Unlike the other tiles, refresh uses a button created in build, so build must run
 * before setModel or refresh.
 */
package net.dravevan.ui.widget.dashboard;

import com.vaadin.ui.Button;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan.business.metrics.shared.dashboard.DashboardMetrics;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.ui.component.ExclamationMarkButton;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.Refreshable;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class GlobalSystemStatisticsWidget extends AbstractWidget implements Refreshable, HasModel<DashboardMetrics> {

    private static final long serialVersionUID = -3357262484693621568L;

    private final MLabel devicesPresentInSystemValueLabel = new MLabel("0");
    private final MLabel uniqueCredentialsUsedBySystemValueLabel = new MLabel("0");
    private final MLabel backupsPresentInSystemValueLabel = new MLabel("0");
    private final MLabel remoteCoreOnlineValueLabel = new MLabel("0");
    private final CoreVersionMissmatchWindow coreVersionMissmatchWindow = new CoreVersionMissmatchWindow();
    /**
     * Created and assigned inside build, so it is null until build runs and is replaced on each
     * rebuild.
     */
    private MButton exclamationMarkButton;

    /**
     * Transient, so it is null after deserialization until setModel supplies new metrics.
     */
    private transient DashboardMetrics metrics;

    public GlobalSystemStatisticsWidget(@NonNull final Role role) {
        super(role);

        this
                .withUndefinedWidth()
                .withStyleName("tile");
    }

    @Override
    public void build() {
        this.removeAllComponents();

        this.add(new H2("Global system statistics"));

        this.addRow(new MLabel("Devices present in system"), devicesPresentInSystemValueLabel);
        this.addRow(new MLabel("Unique credentials used by system"), uniqueCredentialsUsedBySystemValueLabel);
        this.addRow(new MLabel("Total backups present in system"), backupsPresentInSystemValueLabel);
        this.addRow(new MLabel("Remote Cores online"), new MCssLayout()
                .add(remoteCoreOnlineValueLabel)
                .add(exclamationMarkButton = (MButton) new ExclamationMarkButton()
                        .withVisible(false)
                        .withStyleName("error-status")
                        .withListener((Button.ClickListener & Serializable)
                                event -> {
                                    // Centres the window horizontally on the click: a click at
                                    // x=500 with a 300px wide window puts its left edge at 350.
                                    // The int cast applies before the halving, so integer division
                                    // is used.
                                    coreVersionMissmatchWindow.show(getOlderCoresConnectedCount());
                                    coreVersionMissmatchWindow.setPosition(event.getClientX() - (int) coreVersionMissmatchWindow.getWidth() / 2, event.getClientY());
                                })
                )
        );
    }

    @Override
    public void refresh() {
        this.devicesPresentInSystemValueLabel.setValue(String.valueOf(this.metrics.getDatabaseMetrics().getDeviceCount()));
        this.uniqueCredentialsUsedBySystemValueLabel.setValue(String.valueOf(this.metrics.getDatabaseMetrics().getCredentialCount()));
        this.backupsPresentInSystemValueLabel.setValue(String.valueOf(this.metrics.getDatabaseMetrics().getBackupCount()));
        this.remoteCoreOnlineValueLabel.setValue(String.valueOf(this.metrics.getRuntimeMetrics().getRemoteCoreOnlineCount()));
        // Visible only when the count of cores with a differing version is positive; a count of
        // zero hides it again.
        this.exclamationMarkButton.setVisible(getOlderCoresConnectedCount() > 0);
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
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    private void addRow(final MLabel caption, final MLabel value) {
        caption.setWidth("300px");
        value.setWidth("100px");

        this.add(new MCssLayout(caption, value));
    }

    /**
     * Overload for a composite value cell, here the core count with its warning button, sized like
     * a plain value label.
     */
    private void addRow(final MLabel caption, final MCssLayout layout) {
        caption.setWidth("300px");
        layout.setWidth("100px");

        this.add(new MCssLayout(caption, layout));
    }

    private long getOlderCoresConnectedCount() {
        // Read from the current metrics, so the window shows the count from the latest setModel,
        // not from build time.
        return this.metrics.getRuntimeMetrics().getRemoteCoreVersionDifferentCount();
    }
}
