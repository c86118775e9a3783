/*
 * Creates the filter-list widget in two variants, one for IGNORED filters and one for DELETED
 * filters, which differ only in filter type and window captions. Each method constructs the
 * widget, calls build(), sets it to full height and registers it as an event listener before
 * returning it. Because of this order, the grid already exists by the time the widget can receive
 * events.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@RequiredArgsConstructor
public final class AllBackupFiltersWidgetFactoryImpl implements BackupFiltersWidgetFactory {

	@NonNull
	private final EventListenersRegister eventListenersRegister;
	@NonNull
	private final DravevanApi dravevanApi;
	@NonNull
	private final DravevanUser dravevanUser;
	@NonNull
	private final DocumentationProperties documentationProperties;

	@Override
	public AbstractWidget buildIgnoredFiltersWidget(@NonNull final Role userRole) {
		AllBackupFiltersWidget ignoredFilterWidget = new AllBackupFiltersWidget(userRole, this.documentationProperties, BackupFilterType.IGNORED,
				AllBackupFiltersWidget.Configuration.builder()
						.addFilterWindowCaption("New ignored data filter")
						.editFilterWindowCaption("Update ignored data filter")
						.build(), this.dravevanUser, this.dravevanApi);
		ignoredFilterWidget.build();
		ignoredFilterWidget.withFullHeight();
		// Registration comes after build() because onEvent uses the grid that build() creates.
		this.eventListenersRegister.addEventListener(ignoredFilterWidget);
		return ignoredFilterWidget;
	}

	@Override
	public AbstractWidget buildDeleteFiltersWidget(@NonNull final Role userRole) {
		AllBackupFiltersWidget deletedFilterWidget = new AllBackupFiltersWidget(userRole, this.documentationProperties, BackupFilterType.DELETED,
				AllBackupFiltersWidget.Configuration.builder()
						.addFilterWindowCaption("New deleted data filter")
						.editFilterWindowCaption("Update deleted data filter")
						.build(), this.dravevanUser, this.dravevanApi);
		deletedFilterWidget.build();
		deletedFilterWidget.withFullHeight();
		this.eventListenersRegister.addEventListener(deletedFilterWidget);
		return deletedFilterWidget;
	}
}
