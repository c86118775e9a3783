/*
 * Wraps a SyncRuleForm from SyncRuleFormFactory in a fixed-size window with a Confirm button.
 * show() loads the form with bean.cloneBean() and opens the window, and Confirm hands the form's
 * model to the registered save listener and then closes the window. Security metadata and zone
 * refreshes are passed straight to the form.
 */
package net.dravevan._new.ui.view._import.nms.rules;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.UI;

import lombok.NonNull;

import net.dravevan.DocumentationProperties;
import net.dravevan._new.ui.view._import.nms.SecurityInfoMetadata;
import net.dravevan._new.ui.view._import.nms.rules.bean.SyncRuleBean;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class SyncRuleFormWindow extends FWindow {

    private static final long serialVersionUID = 5545999708059186138L;

    @NonNull
    private final SyncRuleForm syncRuleForm;

    private SaveListener saveListener;

    SyncRuleFormWindow(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull ImporterType importerType, @NonNull DocumentationProperties documentationProperties) {
        setResizable(false);

        // One form per window, chosen by importer type; later show() calls reuse it with new
        // models.
        this.syncRuleForm = SyncRuleFormFactory.getRuleForm(role, dravevanApi, importerType, documentationProperties);
        this.syncRuleForm.setMargin(false);

        build();
    }

    void show(@NonNull SyncRuleBean bean) {
        syncRuleForm.setModel(bean.cloneBean());

        UiUtils.showWindow(this, UI.getCurrent(), true);

        // Focus is requested after the window is shown so the cursor lands in the source list.
        syncRuleForm.focusSyncFrom();
    }

    public void setSecurityInfoMetadata(@NonNull SecurityInfoMetadata metadata) {
        syncRuleForm.setSecurityInfoMetadata(metadata);
    }

    void refreshZones() {
        syncRuleForm.refreshZones();
    }

    private void build() {
        setContent(new MVerticalLayout()
                .withMargin(true)
                .withWidth(600, Unit.PIXELS)
                .add(syncRuleForm)
                .add(new MButton("Confirm").withListener(event -> {
                    // If validation fails, or no save listener is set, the click does nothing and
                    // the window stays open.
                    if (syncRuleForm.isValid()) {
                        SyncRuleBean syncRuleBean = syncRuleForm.getModel();

                        if (saveListener != null) {
                            saveListener.onSave(syncRuleBean);

                            // Closes only after onSave has returned.
                            close();
                        }
                    }
                }), Alignment.MIDDLE_CENTER)
        );
    }

    //////////////////////////////////////////////////////////////////////
    // saveListener
    //////////////////////////////////////////////////////////////////////

    public void setSaveListener(final SaveListener saveListener) {
        // Holds a single listener; a later call replaces the earlier one.
        this.saveListener = saveListener;
    }

    @FunctionalInterface
    public interface SaveListener {

        void onSave(@NonNull SyncRuleBean syncRuleBean);
    }
}
