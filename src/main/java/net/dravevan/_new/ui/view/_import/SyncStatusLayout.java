/*
 * Shows an indeterminate progress bar with a status line and a "preset locked" line inside a
 * parent vertical layout while a sync or import is not idle. The layout attaches and detaches
 * itself: update adds it to the parent with the configured alignment on any non-idle status and
 * removes it on IDLE. It remembers whether RUNNING has been seen since it was last removed, so the
 * wording does not fall back from "in progress" to "queued".
 */
package net.dravevan._new.ui.view._import;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.data.repository.job.sync.preset.SyncStatus;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public final class SyncStatusLayout extends MCssLayout {

    private static final long serialVersionUID = -2670356408420914642L;

    /**
     * Immutable settings, built through the Lombok builder: the status template and the alignment
     * to use when the layout is added to the parent.
     */
    @Getter
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    public static class Configuration implements Serializable {

        private static final long serialVersionUID = -1750851236731971128L;

        private static final String PRESET_LOCKED_IN_READ_ONLY_MODE = "Preset locked (in read-only mode).";

        /**
         * Used with String.format and exactly one %s argument, which receives either "queued" or
         * "in progress".
         */
        @NonNull
        private final String statusTextTemplate;
        @NonNull
        private final Alignment alignmentInParent;
    }

    private final Configuration configuration;
    private final MVerticalLayout parent;
    private final Bold statusLabel;
    private final Bold lockedLabel;

    /**
     * Set on the first RUNNING and cleared only when an IDLE status removes the layout from the
     * parent.
     */
    private boolean changedIntoRunningState;

    /**
     * The constructor builds the children but does not attach this layout to the parent; the first
     * non-idle update does that.
     */
    public SyncStatusLayout(@NonNull MVerticalLayout parent, @NonNull Configuration configuration) {
        this.parent = parent;
        this.configuration = configuration;

        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);

        this.withStyleName("sync-status-layout");
        this.withStyleName("message-info");

        this.add(new MHorizontalLayout()
                         .add(progressBar, Alignment.MIDDLE_CENTER)
                         .add(new MCssLayout()
                                      .add(this.statusLabel = new Bold())
                                      .add(new Br())
                                      .add(this.lockedLabel = new Bold())));
    }

    public void update(@NonNull SyncStatus syncStatus) {
        // An IDLE status while the layout is already detached does nothing, so the running flag is
        // not reset in that case.
        if (syncStatus == SyncStatus.IDLE && containedByParent()) {
            this.parent.removeComponent(this);
            this.changedIntoRunningState = false;
        } else if (syncStatus != SyncStatus.IDLE) {
            //parent changed state for THIS import and the layout does not exists -> show it
            if (!containedByParent()) {
                this.parent.add(this, this.configuration.getAlignmentInParent());
            }

            if (!changedIntoRunningState && syncStatus == SyncStatus.RUNNING) {
                changedIntoRunningState = true;
            }

            // With template "Import %s", QUEUED before any RUNNING gives "Import queued". RUNNING
            // followed by QUEUED still gives "Import in progress" until IDLE resets the flag.
            this.statusLabel.withValue(String.format(
                    this.configuration.getStatusTextTemplate(),
                    syncStatus == SyncStatus.QUEUED && !this.changedIntoRunningState
                            ? "queued"
                            : "in progress"));

            this.lockedLabel.withValue("Preset locked (in read-only mode).");
        }
    }

    private boolean containedByParent() {
        // getComponentIndex returns -1 when this layout is not a child of the parent.
        return this.parent.getComponentIndex(this) != -1;
    }
}
