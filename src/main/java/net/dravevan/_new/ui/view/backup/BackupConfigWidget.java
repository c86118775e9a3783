/*
 * Builds the backup Configuration tab. It holds a filter container whose ignored-data panel starts
 * open and whose deleted-data panel starts closed, followed by a "Sensitive data stripping" stack
 * panel. The constructor stores its dependencies and then calls build, which combines them with
 * the user read from the current UI to create the filter factory. The sensitive-data widget is
 * built in the callback handed to UiUtils.createStackPanel, which receives the panel it must fill.
 */
package net.dravevan._new.ui.view.backup;

import com.vaadin.ui.UI;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view.backup.dynamic_filter.AllBackupFiltersWidgetFactoryImpl;
import net.dravevan._new.ui.view.backup.dynamic_filter.BackupFilterContainerWidget;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.SensitiveDataStrippingWidget;

import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

class BackupConfigWidget extends AbstractWidget {

    private static final long serialVersionUID = -2787902460578399422L;

    /**
     * The user is read from the current UI when the widget is constructed, so it must be created
     * on a thread where a DravevanUI is current.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    /**
     * Kept for the filter container built in build; the sensitive-data widget takes its role from
     * getRole instead.
     */
    private final Role role;

    /**
     * These service references are marked transient, so they are left out when the widget is
     * serialized, unlike role and the user.
     */
    private final transient DravevanApi dravevanApi;
    private final transient EventListenersRegister eventListenersRegister;
    private final transient DocumentationProperties documentationProperties;

    BackupConfigWidget(
            @NonNull Role role, 
            @NonNull DravevanApi dravevanApi, 
            @NonNull EventListenersRegister eventListenersRegister, 
            @NonNull DocumentationProperties documentationProperties) {
        super(role);

        this.role = role;
        this.dravevanApi = dravevanApi;
        this.eventListenersRegister = eventListenersRegister;
        this.documentationProperties = documentationProperties;
        // build runs last because it reads every field above; calling it before the assignments
        // would pass null dependencies into the filter factory.
        this.build();
    }

    @Override
    public void build() {
        BackupFilterContainerWidget backupFilterContainerWidget = new BackupFilterContainerWidget(
                role,
                BackupFilterContainerWidget.Configuration.builder()
                                                         .ignoredDataFiltersStackPanelInitiallyOpened(true)
                                                         .deletedDataFiltersStackPanelInitiallyOpened(false)
                                                         .build(),
                new AllBackupFiltersWidgetFactoryImpl(eventListenersRegister, dravevanApi, dravevanUser, documentationProperties));

        this.add(backupFilterContainerWidget);

        this.add(UiUtils.createStackPanel(
                UI.getCurrent(),
                "Sensitive data stripping",
                false,
                this::onSensitiveDataStrippingOpened));
    }

    /**
     * Creates a new SensitiveDataStrippingWidget each time this callback fires and calls build on
     * it. It wraps the widget in a panel styled stackpanel-content and sets that as the stack's
     * content, replacing what was there.
     */
    private void onSensitiveDataStrippingOpened(MPanel stack) {
        SensitiveDataStrippingWidget widget = new SensitiveDataStrippingWidget(dravevanApi, getRole(), documentationProperties);
        widget.build();
        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }
}
