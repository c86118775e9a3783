/*
 * Shows a searchable, paged grid of one device's dynamic backup filters of a single type. For each
 * fetch and count, the grid's EntityProvider builds a DeviceDynamicBackupFiltersGetCommand from
 * the search text, the filter type and the configured device id. The command goes to the
 * VaadinBackupService taken from the current UI. build() must run before any event arrives,
 * because onEvent uses the grid that build() creates. Filter create, update and remove events
 * reload the rows.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import com.vaadin.data.ValueProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.backup.domain.event.DynamicBackupFilterCreatedEvent;
import net.dravevan._new.application.backup.domain.event.DynamicBackupFilterRemovedEvent;
import net.dravevan._new.application.backup.domain.event.DynamicBackupFilterUpdatedEvent;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.ui.widget.AbstractWidget;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class DeviceBackupFiltersWidget extends AbstractWidget implements EventListener<AbstractDravevanEvent> {

	private static final long serialVersionUID = -339174065073178581L;

	private final BackupFilterType backupFilterType;
	private final VaadinBackupService backupService;
	/**
	 * Only its device id is read here, and it is sent with every query.
	 */
	private final transient Configuration configuration;

	/**
	 * Null until build() runs.
	 */
	private GridWidget<DeviceDynamicBackupFilterDto> grid;

	DeviceBackupFiltersWidget(@NonNull Role role, @NonNull BackupFilterType backupFilterType, @NonNull Configuration configuration) {
		super(role);

		this.backupFilterType = backupFilterType;
		this.configuration = configuration;
		// Looked up from the current DravevanUI, so the widget must be constructed while that UI is
		// current.
		this.backupService = DravevanUI.getCurrent().getDravevanApi().getBackupService();
	}

	@Override
	public void build() {
		grid = new GridWidget<>(
						new EntityProvider<DeviceDynamicBackupFilterDto>() {
							@Override
							public List<DeviceDynamicBackupFilterDto> getEntities(String searchText, @NonNull Pageable pageable) {
								// The page request carries the grid's pageable. The count command
								// below omits it, so it counts every match for the search.
								return new ArrayList<>(backupService.getDeviceDynamicBackupFilters(
												DeviceDynamicBackupFiltersGetCommand.builder()
																.search(searchText)
																.pageable(pageable)
																.dynamicBackupFilterType(backupFilterType)
																.deviceId(configuration.getDeviceId())
																.build()
								));
							}

							@Override
							public int size(String searchText) {
								// The long count is narrowed to int. A count of 2147483648 would
								// become -2147483648.
								return (int) backupService.countDeviceDynamicBackupFilters(
												DeviceDynamicBackupFiltersGetCommand.builder()
																.search(searchText)
																.dynamicBackupFilterType(backupFilterType)
																.deviceId(configuration.getDeviceId())
																.build()
								);
							}
						}
		);

		// The intersection cast makes the method reference's object implement Serializable.
		grid.getGrid()
						.addColumn((ValueProvider<DeviceDynamicBackupFilterDto, String> & Serializable) DeviceDynamicBackupFilterDto::getName)
						.setSortProperty("name")
						.setMaximumWidth(230)
						.setCaption("Name");

		// Only the first character is upper-cased, so "ends with" becomes "Ends with".
		// StringUtils.capitalize returns null for a null pretty value.
		grid.getGrid()
						.addColumn((ValueProvider<DeviceDynamicBackupFilterDto, String> & Serializable) filter -> StringUtils.capitalize(filter.getCondition().getPrettyValue()))
						.setSortProperty("conditionType")
						.setCaption("Condition");

		grid.getGrid()
						.addColumn((ValueProvider<DeviceDynamicBackupFilterDto, String> & Serializable) DeviceDynamicBackupFilterDto::getText)
						.setSortProperty("text")
						.setMaximumWidth(230)
						.setCaption("Text");

		grid.addSearchField();
		grid.setHeightFull();
		// With no selection model, rows can't be selected.
		grid.withNoSelectionModel();

		this.setSpacing(false);
		this.add(grid);
	}

	@Override
	public void onEvent(AbstractDravevanEvent event) {
		// Events of any other type are ignored.
		if (event instanceof DynamicBackupFilterRemovedEvent
						|| event instanceof DynamicBackupFilterCreatedEvent
						|| event instanceof DynamicBackupFilterUpdatedEvent) {

			grid.refreshRows();
			// Runs after the reload, so the selection model is rebuilt against the refreshed rows.
			grid.resetSelectionModel();
		}
	}

	@Builder
	@Getter
	public static class Configuration {

		private final String addFilterWindowCaption;
		private final String editFilterWindowCaption;
		/**
		 * The factory always passes a non-null id. The builder itself does not check it.
		 */
		private final Long deviceId;
	}
}
