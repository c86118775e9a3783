/*
 * Shows DynamicBackupFilterForm in a non-resizable window with a Confirm button, and creates or
 * updates a dynamic backup filter depending on Configuration.createNewInstance. The form gets a
 * copy of the passed DTO. When an existing filter's copy reports tag- or device-type-restricted
 * access, a warning is shown and the form and button are disabled. On Confirm with a valid form,
 * the window disables itself and puts a progress bar in place of the button. It then sets the
 * filter type, sends a create or update command through the backup service, closes and calls the
 * optional ConfirmListener.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateCommand;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinBackupService;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class EditDynamicBackupFilterWindow extends FWindow {

    private final MVerticalLayout confirmLayout = new MVerticalLayout().withMargin(false).withStyleName("margin-bottom");

    /**
     * Hidden until buildUi finds restricted access on an existing filter.
     */
    private final MCssLayout readOnlyWarningLayout = new MCssLayout()
            .add(new Bold("You don't have sufficient access to change this filter due to device access restrictions.").withStyleName("message-warning"))
            .withVisible(false);

    private final DynamicBackupFilterForm dynamicFilterForm;
    private final VaadinBackupService backupService;

    private final BackupFilterType backupFilterType;
    /**
     * Transient, so it is left out when the window is serialized.
     */
    private final transient Configuration configuration;

    /**
     * Optional; when it is null, saveDynamicBackupFilter skips the callback.
     */
    private ConfirmListener confirmListener;
    private final DynamicBackupFilterDto dynamicBackupFilterDtoCopy;

    private static final long serialVersionUID = 8251846055734944246L;

    public EditDynamicBackupFilterWindow(@NonNull final BackupFilterType backupFilterType,
                                         @NonNull final Configuration configuration,
                                         @NonNull final DynamicBackupFilterDto dynamicBackupFilterDto,
                                         @NonNull final DravevanUser dravevanUser,
                                         @NonNull final DravevanApi dravevanApi) {
        this.backupService = dravevanApi.getBackupService();
        this.backupFilterType = backupFilterType;
        this.configuration = configuration;

        this.dynamicFilterForm = new DynamicBackupFilterForm(dravevanUser, dravevanApi);
        // This copy also decides the read-only check in buildUi, and setModel makes a further copy
        // of it for binding.
        this.dynamicBackupFilterDtoCopy = dynamicBackupFilterDto.copy();
        this.dynamicFilterForm.setModel(dynamicBackupFilterDtoCopy);
        buildUi();
    }

    private void buildUi() {
        // The restriction applies only when editing; a new filter is never shown read-only.
        if (!this.configuration.createNewInstance && (
                this.dynamicBackupFilterDtoCopy.isTagRestrictedAccess() ||
                        this.dynamicBackupFilterDtoCopy.isDeviceTypeRestrictedAccess())) {
            this.readOnlyWarningLayout.setVisible(true);

            // Disabling confirmLayout also disables the Confirm button that addConfirmBtn adds to
            // it later.
            this.dynamicFilterForm.setEnabled(false);
            this.confirmLayout.setEnabled(false);
        }

        setResizable(false);

        setContent(new MVerticalLayout().withWidth("600px")
                .add(readOnlyWarningLayout)
                .add(dynamicFilterForm)
                .add(confirmLayout)
        );

        this.withStyleName("backup-filter-window");

        addConfirmBtn();
    }

    /**
     * Sets the caption on one line, shows the window in the given UI and gives it focus.
     */
    public void show(UI ui, String caption) {
        withCaptionAsOneLine(caption);
        UiUtils.showWindow(this, ui);
        focus();
    }

    private void addConfirmBtn() {
        confirmLayout.add(new MButton("Confirm")
                .withListener((Button.ClickListener & Serializable) this::saveDynamicBackupFilter), Alignment.MIDDLE_CENTER);
    }

    private void saveDynamicBackupFilter(Button.ClickEvent event) {
        // An invalid form does nothing further; the form's validators show the errors.
        if (dynamicFilterForm.isValid()) {
            showCreatingDynamicBackupFilterProgress();
            DynamicBackupFilterDto dynamicBackupFilterDto = dynamicFilterForm.getModel();
            // The filter type comes from the window's constructor argument, not from the form.
            dynamicBackupFilterDto.setType(this.backupFilterType);

            if (this.configuration.isCreateNewInstance()) {
                this.backupService.createDynamicBackupFilter(
                        DynamicBackupFiltersCreateCommand.builder()
                                .backupFilter(dynamicBackupFilterDto)
                                .build());
            } else {
                this.backupService.updateBackupFilter(
                        DynamicBackupFiltersUpdateCommand.builder()
                                .backupFilter(dynamicBackupFilterDto)
                                .build());
            }

            // The window closes before the listener runs.
            this.close();

            if (Objects.nonNull(confirmListener)) {
                confirmListener.onConfirmed();
            }
        }
    }

    private void showCreatingDynamicBackupFilterProgress() {
        // Disabling the whole window blocks any further input, and the button is replaced by an
        // indeterminate progress bar.
        setEnabled(false);
        confirmLayout.removeAllComponents();
        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);
        confirmLayout.add(progressBar, Alignment.MIDDLE_CENTER);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Getter
    @Builder
    public static class Configuration {

        /**
         * true selects the create command on confirm and skips the read-only check; false selects
         * the update command.
         */
        private final boolean createNewInstance;

    }

    @FunctionalInterface
    public interface ConfirmListener {

        void onConfirmed();

    }
}
