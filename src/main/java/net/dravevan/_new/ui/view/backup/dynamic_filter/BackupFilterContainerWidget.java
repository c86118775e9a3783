/*
 * Builds a full-size layout with two stacked panels, one for ignored-data filters and one for
 * deleted-data filters. Each panel takes half the height. The Configuration decides whether each
 * panel starts open. The panel bodies come from the injected BackupFiltersWidgetFactory, built for
 * the given role inside callbacks that are handed to UiUtils.createStackPanel.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import com.vaadin.ui.UI;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;

import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class BackupFilterContainerWidget extends MCssLayout {

	private static final long serialVersionUID = 3667815434651676485L;

	private final Role role;
	private final transient Configuration configuration;
	private final BackupFiltersWidgetFactory backupFiltersWidgetFactory;

	public BackupFilterContainerWidget(@NonNull Role role, @NonNull Configuration configuration, @NonNull BackupFiltersWidgetFactory backupFiltersWidgetFactory) {
		this.role = role;
		this.configuration = configuration;
		this.backupFiltersWidgetFactory = backupFiltersWidgetFactory;

		// build() is public and only adds components, so calling it again after construction would
		// add a second pair of panels.
		build();
	}

	public void build() {
		// UI.getCurrent() ties construction to a thread where a Vaadin UI is current.
		MPanel ignoredDataFilterStackPanel = UiUtils.createStackPanel(
						UI.getCurrent(),
						"Ignored data filters",
						configuration.isIgnoredDataFiltersStackPanelInitiallyOpened(),
						this::onIgnoredDataFiltersStackOpened
		);
		// Two panels at 50% each fill the layout, which is made full size at the end of build().
		ignoredDataFilterStackPanel.setHeight("50%");
		add(ignoredDataFilterStackPanel);

		MPanel deletedDataFilterStackPanel = UiUtils.createStackPanel(
						UI.getCurrent(),
						"Deleted data filters",
						configuration.isDeletedDataFiltersStackPanelInitiallyOpened(),
						this::onDeletedDataFiltersStackOpened
		);
		deletedDataFilterStackPanel.setHeight("50%");
		add(deletedDataFilterStackPanel);

		this.withStyleName("device-backup-filter-widget")
						.setSizeFull();
	}

	/**
	 * Each call replaces the panel content with a newly built widget. With
	 * DeviceBackupFiltersWidgetFactoryImpl, each call also registers one more event listener.
	 */
	private void onIgnoredDataFiltersStackOpened(MPanel stack) {
		stack.setContent(new MPanel()
						.withFullHeight()
						.withContent(backupFiltersWidgetFactory.buildIgnoredFiltersWidget(role))
						.withStyleName("stackpanel-content"));
	}

	private void onDeletedDataFiltersStackOpened(MPanel stack) {
		stack.setContent(new MPanel()
						.withFullHeight()
						.withContent(backupFiltersWidgetFactory.buildDeleteFiltersWidget(role))
						.withStyleName("stackpanel-content"));
	}

	@Builder
	@Getter
	public static class Configuration {

		@Default
		private final boolean ignoredDataFiltersStackPanelInitiallyOpened = true;

		private final boolean deletedDataFiltersStackPanelInitiallyOpened;
	}
}
