/*
 * Shows a fixed-width, non-resizable dialog where the user picks export options, starts an export
 * and then downloads the produced file. The window starts in a progress state. show swaps in the
 * option form and buttons, and an Export click hands validated options to the ExportListener and
 * goes back to the progress bar. The caller later calls enableDownload with the finished resource.
 * One ComponentStateProcessor is shared with BackupSearchExportForm, so whenever apply runs the
 * Export button's enabled flag follows the form's validity.
 */
package net.dravevan._new.ui.view.config_search;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;

import java.io.Serializable;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class ExportBackupSearchWindow extends FWindow {

    private static final long serialVersionUID = -3665971907395440333L;

    /**
     * Holds the rule that ties the Export button's enabled flag to form validity; being transient,
     * it is not carried along when the window is serialized.
     */
    private final transient ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
    private final MVerticalLayout windowLayout;
    private final ExportListener exportListener;

    private MButton cancelBtn;
    private MButton exportBtn;
    private MButton downloadBtn;
    /**
     * Created on the first enableDownload and reused afterwards, so the Download button is
     * extended only once.
     */
    private FileDownloader fileDownloader;

    private BackupSearchExportForm searchExportForm;
    private MHorizontalLayout controls;

    ExportBackupSearchWindow(@NonNull final ExportListener exportListener) {
        this(new MVerticalLayout(), exportListener);
    }

    ExportBackupSearchWindow(
            @NonNull final MVerticalLayout layout,
            @NonNull final ExportListener exportListener) {
        this.exportListener = exportListener;
        this.withCaptionAsOneLine("Config Search - Export");
        this.setResizable(false);
        windowLayout = layout;
        this.withContent(windowLayout);
        this.withWidth("400px");
        // build must run before setWindowToProgressState, which uses the form and the Download
        // button that build creates.
        this.build();

        setWindowToProgressState(); // Default Window UI state
    }

    private void build() {
        windowLayout
                .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                .withMargin(true);

        searchExportForm = new BackupSearchExportForm(stateProcessor);

        cancelBtn = new MButton("Cancel").withListener(((Button.ClickListener & Serializable) clickEvent -> close()));
        downloadBtn = new MButton("Download");
        exportBtn = new MButton("Export");

        exportBtn.withListener(
                (Button.ClickListener & Serializable) event -> {
                    // Invalid options leave the window unchanged and nothing is passed to the
                    // listener.
                    if (searchExportForm.isValid()) {
                        setWindowToProgressState();     // Show user progress bar while export in progress
                        exportListener.onConfirm(searchExportForm.getSearchExportOptions());
                        // Disabled after the options are handed over, so further clicks on this
                        // button do nothing while the export runs.
                        exportBtn.setEnabled(false);
                    }
                }
        );

        controls = (MHorizontalLayout) new MHorizontalLayout()
                .withStyleName("margin-top", "m")
                .add(cancelBtn)
                .add(exportBtn)
                .add(downloadBtn);

        // The condition is checked only when stateProcessor.apply runs, as in showExport; the
        // executor then calls exportBtn.setEnabled with the result.
        stateProcessor.add(exportBtn,
                new ComponentStateProcessor.ConditionExecutor<>(() -> searchExportForm.isValid(), exportBtn::setEnabled));
    }

    /**
     * Puts the Window into progress state, replacing the form content with a progress bar.
     */
    private void setWindowToProgressState() {
        // Clears whatever the form currently shows, such as the options or the ready message,
        // before the progress bar is added.
        searchExportForm.removeAllComponents();
        downloadBtn.setEnabled(false);
        searchExportForm.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        searchExportForm.add(UiUtils.buildIndeterminateProgressBar());
    }

    /**
     * Prepares the Window for presenting the export options.
     */
    private void showExport() {
        // Builds the option fields into the form before the form and the controls are placed in
        // the window.
        searchExportForm.build();
        windowLayout.add(searchExportForm);
        windowLayout.add(controls, Alignment.MIDDLE_RIGHT);
        exportBtn.setVisible(true);
        downloadBtn.setVisible(false);
        // Sets the Export button's enabled state from the validity of the freshly built form.
        stateProcessor.apply();
    }

    /**
     * Enables the Download button for the given resource and tells the user the file is ready.
     */
    public void enableDownload(final StreamResource streamResource) {
        // Attaches the resource first, so the button already points at the file when it is shown
        // enabled.
        setDownloadResource(streamResource);
        // A click disables the button, so the ready file is offered for a single download from
        // this window.
        downloadBtn.withListener((Button.ClickListener & Serializable) click -> downloadBtn.setEnabled(false));

        downloadBtn.setVisible(true);
        downloadBtn.setEnabled(true);
        exportBtn.setVisible(false);
        searchExportForm.removeAllComponents();
        searchExportForm.add(new MCssLayout().add(new Span("File '" + streamResource.getFilename() + "' is ready"))
                .add(new Br()).add(new Span(" to download")));

    }

    private void setDownloadResource(final Resource resource) {
        // Only the first call creates the FileDownloader and extends the button; later calls just
        // swap the resource.
        if (fileDownloader == null) {
            fileDownloader = new FileDownloader(resource);
            fileDownloader.extend(downloadBtn);
        } else {
            fileDownloader.setFileDownloadResource(resource);
        }
    }

    public void show() {
        showExport();
        // Opens the window in the current UI once the export options are laid out.
        UiUtils.showWindow(this, UI.getCurrent());
    }

    @FunctionalInterface
    public interface ExportListener extends Serializable {
        /**
         * Receives the options read from a valid form when Export is clicked.
         */
        void onConfirm(@NonNull final SearchExportOptions exportOptions);
    }
}
