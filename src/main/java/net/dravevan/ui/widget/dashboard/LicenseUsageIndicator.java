/*
 * Shows license consumption as a "used/available" heading above a centered progress bar, refreshed
 * by each update call with a LicenseKeyInfo. Until the first update the value reads "N/a". An
 * available count of -1 means unlimited.
 */
package net.dravevan.ui.widget.dashboard;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.ProgressBar;

import lombok.NonNull;

import net.dravevan.business.metrics.shared.dashboard.LicenseKeyInfo;
import net.dravevan.common.ui.components.html.h3.H3;

import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class LicenseUsageIndicator extends MVerticalLayout {
    private static final long serialVersionUID = 1230230643577761996L;

    private final H3 licenseUsedValueLabel = new H3("N/a");
    private final ProgressBar progressBar = new ProgressBar();

    public LicenseUsageIndicator() {
        super();

        this.progressBar.setWidth("70%");

        this.add(new MHorizontalLayout()
                .withUndefinedWidth()
                .add(new H3("Licence used"))
                .add(licenseUsedValueLabel) , Alignment.MIDDLE_CENTER);
        this.add(progressBar, Alignment.MIDDLE_CENTER);

        this.withMargin(false);
        this.withFullWidth();
    }

    public void update(@NonNull final LicenseKeyInfo licenseKeyInfo) {
        this.licenseUsedValueLabel.withValue(String.format("%s/%s",
                licenseKeyInfo.getLicenseUsed(),
                licenseKeyInfo.getLicenseAvailable() == -1 ? "Unlimited" : licenseKeyInfo.getLicenseAvailable()));
        if (licenseKeyInfo.getLicenseAvailable() == -1) {
            this.progressBar.setVisible(false);
        } else {
            // Re-showing is needed because an earlier unlimited update may have hidden the bar.
            this.progressBar.setVisible(true);
            // The float cast makes this a fractional division, so 3 used of 10 available gives
            // 0.3.
            this.progressBar.setValue((float) licenseKeyInfo.getLicenseUsed() / licenseKeyInfo.getLicenseAvailable());
        }
    }
}
