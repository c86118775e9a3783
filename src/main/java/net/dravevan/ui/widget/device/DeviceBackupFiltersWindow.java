/*
 * Shows a 700 by 700 pixel window with the backup filters of one device in read-only form. The
 * constructor only stores the address, device id and listener register and sets size and style.
 * Nothing is displayed until show() is called, which builds fresh content, attaches the window to
 * the current UI and focuses it.
 */
package net.dravevan.ui.widget.device;

import com.vaadin.ui.UI;

import lombok.NonNull;

import net.dravevan._new.ui.view.backup.dynamic_filter.BackupFilterContainerWidget;
import net.dravevan._new.ui.view.backup.dynamic_filter.DeviceBackupFiltersWidgetFactoryImpl;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.FWindow;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class DeviceBackupFiltersWindow extends FWindow {

    private static final long serialVersionUID = 7423820876889495223L;

    private final String address;
    private final Long deviceId;

    private final EventListenersRegister eventListenersRegister;

    public DeviceBackupFiltersWindow(
            @NonNull String address, @NonNull Long deviceId, @NonNull EventListenersRegister eventListenersRegister) {
        this.address = address;
        this.deviceId = deviceId;
        this.eventListenersRegister = eventListenersRegister;

        setWidth("700px");
        setHeight("700px");

        withStyleName("device-backup-filter-window");
    }

    public void show() {
        withCaptionAsTwoLines("Device backup filters", "Device: " + this.address);

        // The content is rebuilt on every show() call, so a repeated call replaces the previous
        // widget. Role.READ_ONLY and the two opened stack panels make the ignored-data and
        // deleted-data filters visible without expanding anything.
        BackupFilterContainerWidget content = new BackupFilterContainerWidget(
                Role
                        .READ_ONLY,
                BackupFilterContainerWidget.Configuration
                        .builder()
                        .ignoredDataFiltersStackPanelInitiallyOpened(true)
                        .deletedDataFiltersStackPanelInitiallyOpened(true)
                        .build(),
                new DeviceBackupFiltersWidgetFactoryImpl(eventListenersRegister, deviceId));

        setContent(content);
        UiUtils.showWindow(this, UI.getCurrent());

        focus();
    }

}
