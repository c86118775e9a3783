/*
 * Shows the dynamic backup filters of one filter type for the current user's account in a
 * multi-select grid, with Add, Edit and Remove buttons that depend on the user's role and the
 * selection. An anonymous entity provider loads each page and the row count through the backup
 * service, and the count call also shows or hides a warning about filters hidden by access
 * restrictions. build() creates the grid and the removal dialog, so it must run before onEvent or
 * any button handler. Add and Edit open an edit window kept in a field, and onEvent uses that
 * field to close the window when relevant data changes.
 */
package net.dravevan._new.ui.view.backup.dynamic_filter;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Link;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.ToString;

import net.dravevan._new.application.backup.domain.event.AbstractDynamicBackupFilterEvent;
import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteCommand;
import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan.business.core.specific.operation.discovery.event.DiscoveryOperationFinishedEvent;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.ui.widget.AbstractWidget;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.core_api.shared.DeviceVendor;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Acts as a listener for application events so the list can react to changes in filters, tags or
 * discovered devices; the factory in this package registers it only after calling build().
 */
final class AllBackupFiltersWidget extends AbstractWidget implements EventListener<AbstractDravevanEvent> {

	private static final long serialVersionUID = -339174065073178581L;
	private final transient DocumentationProperties documentationProperties;
	/**
	 * Filter type used in every query, every count and the filter-event check in onEvent, so one
	 * instance only ever lists filters of this type.
	 */
	private final BackupFilterType backupFilterType;
	private final VaadinBackupService backupService;
	/**
	 * Supplies the captions for the add and edit windows.
	 */
	private final transient Configuration configuration;
	private final DravevanUser dravevanUser;
	private final transient DravevanApi dravevanApi;
	/**
	 * Assigned in build(); it is null until then, which is why build() has to come first.
	 */
	private GridWidget<DynamicBackupFilterDto> grid;
	/**
	 * Holds the most recently opened add or edit window so onEvent can close it; each Add or Edit
	 * click replaces it.
	 */
	private EditDynamicBackupFilterWindow editDynamicBackupFilterWindow;
	/**
	 * Created once in build() and reused for every removal; its listeners are set again on each
	 * Remove click.
	 */
	private ConfirmDialogPopupV3 filterRemovalConfirmDialog;

	AllBackupFiltersWidget(@NonNull final Role userRole, @NonNull final DocumentationProperties documentationProperties,
							@NonNull final BackupFilterType backupFilterType, @NonNull final Configuration configuration,
							@NonNull DravevanUser dravevanUser, @NonNull DravevanApi dravevanApi) {
		super(userRole);
		this.documentationProperties = documentationProperties;
		this.backupFilterType = backupFilterType;
		this.configuration = configuration;
		this.dravevanUser = dravevanUser;
		this.dravevanApi = dravevanApi;
		// The backup service is fetched from the API once here and reused by the provider and the
		// delete action.
		this.backupService = dravevanApi.getBackupService();
	}

	@Override
	public void build() {
		// Starts hidden; size() decides whether it is shown each time the grid asks for a count.
		MHorizontalLayout readOnlyWarningLayout = new MHorizontalLayout().withFullWidth().withVisible(false);
		this.grid = new GridWidget<>(new EntityProvider<DynamicBackupFilterDto>() {
			@Override
			public List<DynamicBackupFilterDto> getEntities(String search, @NonNull Pageable pageable) {
				// Each page is scoped by the search text, the pageable, this widget's filter type
				// and the current account, and the result is copied into a new ArrayList.
				return new ArrayList<>(backupService.getDynamicBackupFilters(DynamicBackupFiltersGetCommand.builder()
						.search(search)
						.pageable(pageable)
						.dynamicBackupFilterType(backupFilterType)
						.accountId(dravevanUser.getAccount().getId())
						.build()));
			}

			@Override
			public int size(String search) {
				DynamicBackupFilterCountDto dynamicBackupFilterCountDto = backupService.countDynamicBackupFilters(DynamicBackupFiltersGetCommand.builder()
						.search(search)
						.dynamicBackupFilterType(backupFilterType)
						.accountId(dravevanUser.getAccount().getId())
						.build());
				// The warning shows whenever the two counts differ. For example, an original count
				// of 10 and a restricted count of 8 mean two filters are hidden, so the warning
				// becomes visible. Equal counts hide it again.
				readOnlyWarningLayout.withVisible(!dynamicBackupFilterCountDto.getOriginalCount().equals(dynamicBackupFilterCountDto.getRestrictedCount()));
				// The grid is sized by the restricted count, matching the rows the user may see;
				// Math.toIntExact throws ArithmeticException if the count exceeds the int range.
				return Math.toIntExact(dynamicBackupFilterCountDto.getRestrictedCount());
			}
		});
		this.grid.addHeaderComponent(readOnlyWarningLayout.withComponent(new Bold(
						"Some backup filters are not displayed due to device access restrictions.")
				.withStyleName("message-warning", "full-width", "text-center")
		));
		this.grid.getGrid().addColumn(dto -> dto.getName())
				.setSortProperty("name")
				.setMaximumWidth(350)
				.setCaption("Name");
		// StringUtils.capitalize upper-cases only the first character of the condition's pretty
		// value and leaves the rest unchanged.
		this.grid.getGrid().addColumn(dto -> StringUtils.capitalize(dto.getCondition().getPrettyValue()))
				.setSortProperty("conditionType")
				.setCaption("Condition");
		this.grid.getGrid().addColumn(dto -> dto.getText())
				.setSortProperty("text")
				.setMaximumWidth(350)
				.setCaption("Text");
		// Renders a component for each row through buildDynamicBackupFilter; the style generator
		// lets that component fill the cell's width.
		this.grid.getGrid().addComponentColumn(dto -> this
						.buildDynamicBackupFilter(dto))
				.setMaximumWidth(400)
				.setStyleGenerator(dto -> "component-wrap-full-width")
				.setSortProperty("appliedToType")
				.setCaption("Applied to");
		this.grid.addSearchField();
		this.grid.setHeightFull();

		// Multi-selection lets Remove delete several filters in one command, while Edit only ever
		// uses the first selected entity.
		this.grid.withMultiSelectionModel();

		this.filterRemovalConfirmDialog = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
				.title("Remove dynamic filter(s)?")
				.confirmBtnCaption("Delete")
				.cancelBtnCaption("Cancel")
				.descriptionLayout(new MCssLayout()
						.add(new Span("Are you sure you want to delete this filter?"))
						.add(new Br())
						.add(new Span("New backups will not be processed by this filter anymore, but this will not modify backups already saved to the database in any way."))
				)
				.build());

		// Add is offered only to roles other than READ_ONLY and does not depend on the selection.
		this.grid.addHeaderComponent(new MButton("Add").withListener(this::buildAddBackupFilterFunction),
				(ComponentCondition) () -> this.getRole() != Role.READ_ONLY);

		// Edit needs a role other than READ_ONLY plus the predefined SELECTION_ONE condition.
		this.grid.addHeaderComponent(new MButton("Edit").withListener(this::buildEditBackupFilterFunction),
				new MultiCondition()
						.add((AccessCondition) () -> this.getRole() != Role.READ_ONLY)
						.add(DefinedConditions.SELECTION_ONE));

		// removal is allowed only when no selected filter is restricted by tag or device type access
		this.grid.addHeaderComponent(new MButton("Remove").withListener(this::buildRemoveBackupFilterFunction),
				new MultiCondition()
						.add((AccessCondition) () -> this.getRole() != Role.READ_ONLY)
						.add((AccessCondition) () -> {
							// An empty selection passes this loop and returns true.
							for (DynamicBackupFilterDto dto : grid.getSelectedEntities()) {
								if (dto.isTagRestrictedAccess() || dto.isDeviceTypeRestrictedAccess()) {
									return false;
								}
							}

							return true;
						})
						.add(DefinedConditions.SELECTION_POSITIVE), filterRemovalConfirmDialog);

		// The target name _blank opens the documentation link in a new browser tab.
		final Link backupLink = new Link("How do backup filters work?", new ExternalResource(this.documentationProperties.getHowDoBackupFiltersWork()));
		backupLink.setTargetName("_blank");
		backupLink.addStyleName("button-right");
		this.grid.addHeaderComponent(backupLink);

		// Every time the grid is attached its selection is reset, so a reopened view starts with
		// nothing selected.
		this.grid.addAttachListener(attachEvent -> grid.resetSelectionModel());

		setSpacing(false);
		add(grid);
	}

	/**
	 * Builds the Applied to cell from the filter's applied type. Clicking anywhere in the cell
	 * toggles that row's selection, because the embedded component would otherwise take the click.
	 */
	private Component buildDynamicBackupFilter(DynamicBackupFilterDto dynamicBackupFilterDto) {
		MHorizontalLayout appliedToLayout = new MHorizontalLayout().withFullWidth();
		appliedToLayout.addLayoutClickListener(layoutClickEvent -> {
			if (grid.getGrid().getSelectionModel().isSelected(dynamicBackupFilterDto)) {
				grid.getGrid().getSelectionModel().deselect(dynamicBackupFilterDto);
			} else {
				grid.getGrid().getSelectionModel().select(dynamicBackupFilterDto);
			}
		});

		// Device types are joined with commas, so types A and B give "A, B". The same text is set
		// as the description because the ellipsis style may cut the label short.
		if (dynamicBackupFilterDto.getAppliedTo().equals(BackupFilterAppliedType.DEVICE_TYPE)) {
			String selectedTypes = dynamicBackupFilterDto.getDeviceTypes()
					.stream()
					.map(DeviceType::toString)
					.collect(Collectors.joining(", "));

			return appliedToLayout
					.add(this.getAppliedToIcon(NetCoreIcons.DEVICE_TYPE))
					.add(new MLabel(selectedTypes).withFullWidth().withDescription(selectedTypes)
							.withStyleName("ellipsis"), 1.0f);
		} else if (dynamicBackupFilterDto.getAppliedTo().equals(BackupFilterAppliedType.VENDOR)) {
			// a vendor is shown only if all of its device types are selected
			String selectedVendors = Arrays.stream(DeviceVendor.values())
					.filter(deviceVendor -> dynamicBackupFilterDto.getDeviceTypes().containsAll(deviceVendor.getRelatedDeviceTypes()))
					.map(DeviceVendor::toString)
					.collect(Collectors.joining(", "));

			return appliedToLayout
					.add(this.getAppliedToIcon(NetCoreIcons.DEVICE_VENDOR))
					.add(new MLabel(selectedVendors).withFullWidth().withDescription(selectedVendors)
							.withStyleName("ellipsis"), 1.0f);
		} else if (dynamicBackupFilterDto.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {

			String selectedTags;
			// A tag filter with a null or empty tag list shows "- none -" with no icon and no
			// description.
			if (dynamicBackupFilterDto.getTags() == null || dynamicBackupFilterDto.getTags().isEmpty()) {
				return appliedToLayout.withFullWidth().add(new MLabel("- none -")
						.withFullWidth()
						.withStyleName("ellipsis"), 1.0f);
			}

			selectedTags = String.join(", ", dynamicBackupFilterDto.getTags());

			return appliedToLayout
					.add(this.getAppliedToIcon(NetCoreIcons.TAG))
					.add(new MLabel(selectedTags).withFullWidth().withDescription(selectedTags)
							.withStyleName("ellipsis"), 1.0f);
		}

		// Any other applied type gets no component for the cell.
		return null;
	}

	/**
	 * The Add button stays disabled while its window is open and is re-enabled by the close
	 * listener, so repeated clicks cannot open several windows.
	 */
	private void buildAddBackupFilterFunction(Button.ClickEvent event) {
		event.getButton().setEnabled(false);
		this.editDynamicBackupFilterWindow = new EditDynamicBackupFilterWindow(this.backupFilterType,
				EditDynamicBackupFilterWindow.Configuration.builder()
						.createNewInstance(true)
						.build(),
				new DynamicBackupFilterDto(),
				this.dravevanUser, this.dravevanApi);
		// Rows are reloaded when the window is confirmed, so a newly created filter appears in the
		// grid.
		this.editDynamicBackupFilterWindow.setConfirmListener(() -> this.grid.refreshRows());
		this.editDynamicBackupFilterWindow.addCloseListener((Window.CloseListener & Serializable) e -> event.getButton().setEnabled(true));
		this.editDynamicBackupFilterWindow.show(this.getUI(), this.configuration.getAddFilterWindowCaption());
	}

	/**
	 * Opens the window on the first selected filter with createNewInstance set to false.
	 */
	private void buildEditBackupFilterFunction(Button.ClickEvent event) {
		event.getButton().setEnabled(false);
		this.editDynamicBackupFilterWindow = new EditDynamicBackupFilterWindow(this.backupFilterType,
				EditDynamicBackupFilterWindow.Configuration.builder()
						.createNewInstance(false)
						.build(),
				this.grid.getFirstSelectedEntity(),
				this.dravevanUser, this.dravevanApi);
		// On close, the selection is cleared and the conditions are evaluated again, so the header
		// buttons match the now empty selection.
		this.editDynamicBackupFilterWindow.addCloseListener((Window.CloseListener & Serializable) e -> {
			this.grid.resetSelectionModel();
			this.grid.evaluateConditions();
		});
		this.editDynamicBackupFilterWindow.show(this.getUI(), this.configuration.getEditFilterWindowCaption());
	}

	private void buildRemoveBackupFilterFunction(Button.ClickEvent event) {
		// The selection is captured at click time, so confirming deletes exactly these filters
		// even if the grid changes before the user confirms.
		Set<DynamicBackupFilterDto> dtos = this.grid.getSelectedEntities();
		this.filterRemovalConfirmDialog.setConfirmationListener(() -> {
			// The ids of all selected filters go into one set, and one delete command removes them
			// together.
			this.backupService.deleteDynamicBackupFilter(DynamicBackupFiltersDeleteCommand.builder()
					.backupFiltersIds(dtos.stream().map(DynamicBackupFilterDto::getId).collect(Collectors.toSet()))
					.build());
			this.filterRemovalConfirmDialog.close();
			// After deletion the selection is cleared and the conditions are evaluated again, so
			// Edit and Remove reflect the empty selection.
			this.grid.resetSelectionModel();
			this.grid.evaluateConditions();
		});
		this.filterRemovalConfirmDialog.setDeclineListener(() -> {
			this.filterRemovalConfirmDialog.close();
		});
		this.filterRemovalConfirmDialog.show();
	}

	@Override
	public void onEvent(AbstractDravevanEvent event) {
		// Decides whether to refresh. Filter events count only if their type list contains this
		// widget's type, so an IGNORED-only event leaves a DELETED widget untouched. Account tag
		// changes count only for the current account. Device tag changes and finished discoveries
		// always count.
		boolean refresh = false;
		if (event instanceof AbstractDynamicBackupFilterEvent) {
			AbstractDynamicBackupFilterEvent filterEvent = ((AbstractDynamicBackupFilterEvent) event);
			if (filterEvent.getBackupFilterType().stream()
					.anyMatch(type -> type == AllBackupFiltersWidget.this.backupFilterType)) {
				refresh = true;
			}
		}

		if (event instanceof AccountTagsChangedEvent) {
			AccountTagsChangedEvent accountTagsChangedEvent = ((AccountTagsChangedEvent) event);
			if (accountTagsChangedEvent.isIn(this.dravevanUser.getAccount().getId())) {
				refresh = true;
			}
		}

		if (event instanceof DeviceTagsChangedEvent) {
			refresh = true;
		}

		if (event instanceof DiscoveryOperationFinishedEvent) {
			refresh = true;
		}

		// Reloads rows, clears the selection and re-evaluates the button conditions, then closes
		// any open edit window and the removal dialog so they cannot act on outdated rows. The
		// grid must exist here, so build() has to have run.
		if (refresh) {
			this.grid.refreshRows();
			this.grid.resetSelectionModel();
			this.grid.evaluateConditions();
			if (Objects.nonNull(this.editDynamicBackupFilterWindow)) {
				this.editDynamicBackupFilterWindow.close();
			}
			if (Objects.nonNull(this.filterRemovalConfirmDialog)) {
				this.filterRemovalConfirmDialog.close();
			}
		}
	}

	/**
	 * Builds a borderless, icon-only button used as a non-interactive icon beside the applied-to
	 * text.
	 */
	private MButton getAppliedToIcon(Resource resource) {
		return new MButton()
				.withStyleName("borderless")
				.withStyleName("icon-only")
				.withStyleName("cursor-initial")
				.withStyleName("grid-icon")
				.withIcon(resource);
	}

	/**
	 * Immutable pair of window captions, made through the builder because the constructor is
	 * package-private.
	 */
	public static class Configuration {
		private final String addFilterWindowCaption;
		private final String editFilterWindowCaption;

		Configuration(final String addFilterWindowCaption, final String editFilterWindowCaption) {
			this.addFilterWindowCaption = addFilterWindowCaption;
			this.editFilterWindowCaption = editFilterWindowCaption;
		}

		public static ConfigurationBuilder builder() {
			return new ConfigurationBuilder();
		}

		public String getAddFilterWindowCaption() {
			return addFilterWindowCaption;
		}

		public String getEditFilterWindowCaption() {
			return editFilterWindowCaption;
		}

		/**
		 * Lombok's ToString generates a toString that lists the builder's two caption fields.
		 */
		@ToString
		public static class ConfigurationBuilder {
			private String addFilterWindowCaption;
			private String editFilterWindowCaption;

			ConfigurationBuilder() {
			}

			public ConfigurationBuilder addFilterWindowCaption(final String addFilterWindowCaption) {
				this.addFilterWindowCaption = addFilterWindowCaption;
				return this;
			}

			public ConfigurationBuilder editFilterWindowCaption(final String editFilterWindowCaption) {
				this.editFilterWindowCaption = editFilterWindowCaption;
				return this;
			}

			/**
			 * No checks are made here, so a caption that was never set stays null in the built
			 * Configuration.
			 */
			public Configuration build() {
				return new Configuration(addFilterWindowCaption, editFilterWindowCaption);
			}
		}
	}
}
