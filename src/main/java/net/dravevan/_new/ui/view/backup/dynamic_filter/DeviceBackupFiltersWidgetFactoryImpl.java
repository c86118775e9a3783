/*
 * Builds filter widgets for one fixed device. Each method creates a DeviceBackupFiltersWidget with
 * its filter type and matching window captions, calls build(), sets full height, and registers it
 * with the EventListenersRegister. Registration comes after build() so that the grid exists before
 * any event can reach onEvent.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.ui.widget.AbstractWidget;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@SuppressWarnings("java:S6813")
@RequiredArgsConstructor
public final class DeviceBackupFiltersWidgetFactoryImpl implements BackupFiltersWidgetFactory {

	@NonNull
	private final EventListenersRegister eventListenersRegister;

	@NonNull
	private final Long deviceId;

	@Override
	public AbstractWidget buildIgnoredFiltersWidget(@NonNull Role role) {
		DeviceBackupFiltersWidget ignoredFilterWidget = new DeviceBackupFiltersWidget(
						role,
						BackupFilterType.IGNORED,
						DeviceBackupFiltersWidget.Configuration.builder()
										.addFilterWindowCaption("New ignored data filter")
										.editFilterWindowCaption("Update ignored data filter")
										.deviceId(deviceId)
										.build()
		);

		ignoredFilterWidget.build();
		ignoredFilterWidget.withFullHeight();

		// Every call registers a new widget; nothing here removes earlier ones from the register.
		eventListenersRegister.addEventListener(ignoredFilterWidget);

		return ignoredFilterWidget;
	}

	@Override
	public AbstractWidget buildDeleteFiltersWidget(@NonNull Role role) {
		DeviceBackupFiltersWidget deletedFilterWidget = new DeviceBackupFiltersWidget(
						role,
						BackupFilterType.DELETED,
						DeviceBackupFiltersWidget.Configuration.builder()
										.addFilterWindowCaption("New deleted data filter")
										.editFilterWindowCaption("Update deleted data filter")
										.deviceId(deviceId)
										.build()
		);

		// The deleted-filter path follows the same order as the ignored one: build, size, then
		// register.
		deletedFilterWidget.build();
		deletedFilterWidget.withFullHeight();

		eventListenersRegister.addEventListener(deletedFilterWidget);

		return deletedFilterWidget;
	}
}
