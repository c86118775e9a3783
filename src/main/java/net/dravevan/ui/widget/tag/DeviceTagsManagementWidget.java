/*
 * Shows the tags of one device and, for roles other than READ_ONLY, the accounts that can reach
 * it, each in its own tab of a tab sheet. build() must run before refresh(device), onEvent or
 * getting the grids, because build() is what creates the grids and the tab sheet. refresh(device)
 * pushes the device into the accounts provider, the tag grid's filter and the tag window's filter,
 * and then reloads both grids. Tagging and un-tagging are delegated to the callbacks in
 * OpsDeclaration, so setOpsDeclaration must be called before the user clicks Confirm or Un-tag.
 * Change events reload only the grid in the selected tab; the other grid reloads when its tab is
 * selected.
 */
package net.dravevan.ui.widget.tag;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.account.DeviceAccessibleAccounts;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.view.provider.DeviceAccessibleAccountProvider;
import net.dravevan.ui.view.provider.TagEntityProvider;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Widget managing tags specific to a device object.
 *
 * <p>It shows the {@link DeviceEntity} tag list in a grid and provides the ability to:</p>
 * <ul>
 *     <li>Apply tags directly to the selected device</li>
 *     <li>Un-tag tags applied directly to the device</li>
 * </ul>
 *
 * <p>Also contains a second grid with the list of accounts having access to the current device.
 * In the grid each account shows its name and the source of access.
 */
public class DeviceTagsManagementWidget extends AbstractWidget implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 3311620802692962458L;

    private final DravevanApi dravevanApi;
    /**
     * Built once in the constructor. The accounts grid is built on this provider, so setDevice
     * only has to update the provider to change which accounts the grid lists.
     */
    private final DeviceAccessibleAccountProvider accountsProvider;

    /**
     * Both grids are created in build(), so they stay null until build() has run.
     */
    private DeviceTagsGrid deviceTagsGrid;
    private AccountsGrid accountsGrid;

    /**
     * Current device, read when the Un-tag button and the tag window's Confirm button are clicked.
     */
    private DeviceEntity device;
    /**
     * Read only when a button is clicked, so it can be set at any time before the first click.
     */
    private OpsDeclaration opsDeclaration;
    private TabSheet tabSheet;

    public DeviceTagsManagementWidget(@NonNull Role role, @NonNull DravevanApi dravevanApi) {
        super(role);

        this.dravevanApi = dravevanApi;
        this.accountsProvider = new DeviceAccessibleAccountProvider(dravevanApi);
    }

    /**
     * Set the {@link DeviceEntity} and refresh the shown information accordingly
     *
     * @param device device to set
     */
    public void refresh(@NonNull DeviceEntity device) {
        // The device is set before refreshing so that both grids query with filters for the new
        // device and not the previous one.
        setDevice(device);
        refreshTables();
    }

    private void refreshTables() {
        accountsGrid.refresh();
        deviceTagsGrid.refresh();
    }

    /**
     * Fans the device out to the accounts provider and the tag grid; the tag grid also passes it
     * on to its tag window.
     */
    private void setDevice(DeviceEntity device) {
        this.device = device;
        this.accountsProvider.setDevice(device);
        this.deviceTagsGrid.setDevice(device);
    }

    @Override
    public void build() {
        // Clears earlier content, so calling build() again replaces the tab sheet and both grids
        // instead of adding a second copy.
        removeAllComponents();

        this.deviceTagsGrid = new DeviceTagsGrid();
        this.accountsGrid = new AccountsGrid();

        this.tabSheet = new TabSheet();
        this.tabSheet.setWidth("100%");
        this.tabSheet.addStyleName("framed");

        this.tabSheet.addTab(deviceTagsGrid, "Tags");

        /*
        The accounts tab is not shown to READ_ONLY roles.
         */
        if (!Role.READ_ONLY.equals(getRole())) {

            this.tabSheet.addTab(accountsGrid, "Accounts with access");
            // Reloads whichever grid becomes visible, so a tab shows fresh data whenever it is
            // opened. This listener is only registered when the accounts tab exists.
            this.tabSheet.addSelectedTabChangeListener((TabSheet.SelectedTabChangeListener & Serializable) event -> {
                if (event.getTabSheet().getSelectedTab().equals(deviceTagsGrid)) {
                    deviceTagsGrid.refresh();
                } else if (event.getTabSheet().getSelectedTab().equals(accountsGrid)) {
                    accountsGrid.refresh();
                }
            });
        }

        add(this.tabSheet);

        withFullWidth();
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // Only the visible grid is refreshed. The hidden one reloads through the tab change
        // listener when its tab is selected. For example, a DeviceOwnerChangedEvent while
        // "Accounts with access" is shown reloads only the accounts grid. For READ_ONLY roles the
        // tags tab is the only tab, so it is always the one refreshed.
        if (event instanceof AccountTagsChangedEvent
                || event instanceof DeviceTagsChangedEvent
                || event instanceof DeviceOwnerChangedEvent) {
            if (this.tabSheet.getSelectedTab().equals(deviceTagsGrid)) {
                this.deviceTagsGrid.refresh();
            } else {
                this.accountsGrid.refresh();
            }
        }
    }

    public DeviceEntity getDevice() {
        return device;
    }

    /**
     * Set operations declaration, providing lower-level implementations of the widget's business logic (un-tag, ...)
     *
     * @param opsDeclaration {@link OpsDeclaration} to set
     */
    public void setOpsDeclaration(final OpsDeclaration opsDeclaration) {
        this.opsDeclaration = opsDeclaration;
    }

    /**
     * Lists the accounts with access to the current device, with search and sorting but no row
     * selection.
     */
    private class AccountsGrid extends MVerticalLayout {

        private static final long serialVersionUID = 7214349288586385719L;

        private final GridWidget<DeviceAccessibleAccounts> grid;

        AccountsGrid() {
            // Column ids and sort properties use the same names, "username" and "accessSource".
            this.grid = new GridWidget<>(accountsProvider);

            grid.getGrid()
                    .addColumn((ValueProvider<DeviceAccessibleAccounts, String> & Serializable) DeviceAccessibleAccounts::getUsername)
                    .setId("username")
                    .setCaption("Name")
                    .setSortProperty("username")
                    .setMaximumWidth(300);

            grid.getGrid()
                    .addColumn((ValueProvider<DeviceAccessibleAccounts, String> & Serializable) DeviceAccessibleAccounts::getAccessSource)
                    .setId("accessSource")
                    .setCaption("Access source")
                    .setSortProperty("accessSource");

            grid.withNoSelectionModel();
            grid.addSearchField();
            grid.setWidth("100%");

            withFullWidth();
            add(grid);
        }

        void refresh() {
            grid.refreshRows();
        }
    }

    /**
     * Lists the tags on the current device and holds the Tag and Un-tag header buttons.
     */
    private class DeviceTagsGrid extends MVerticalLayout {

        private static final long serialVersionUID = -2543402759654371077L;

        private final TagDeviceWindow tagDeviceWindow;
        private final TagFilter.Reduce filterReduce;
        private final GridWidget<TagEntity> grid;

        DeviceTagsGrid() {
            this.tagDeviceWindow = new TagDeviceWindow();
            // Kept as a field because the same object is placed into the provider's filter.
            // setDevice changes it in place, and the provider sees the new device without being
            // rebuilt.
            this.filterReduce = TagFilter.Reduce.empty();

            // Only the id is fetched without search; name, account count and source are fetched
            // and searchable, and these are the three columns shown.
            final TagEntityProvider tagEntityProvider = new TagEntityProvider(dravevanApi, TagFilter.builder()
                    .entityDescriptor(TagEntityDescriptor.builder()
                            .id(FieldDescriptor.fetch())
                            .name(FieldDescriptor.fetchAndSearch())
                            .accountsCount(FieldDescriptor.fetchAndSearch())
                            .source(FieldDescriptor.fetchAndSearch())
                            .build())
                    .reduce(filterReduce)
                    .build());

            this.grid = new GridWidget<>(tagEntityProvider);
            this.grid.getGrid()
                    .addColumn((ValueProvider<TagEntity, String> & Serializable) TagEntity::getName)
                    .setId("name")
                    .setCaption("Name")
                    .setSortProperty("name")
                    .setMaximumWidth(160);
            this.grid.getGrid()
                    .addColumn((ValueProvider<TagEntity, Integer> & Serializable) TagEntity::getAccountsCount)
                    .setId("accountsCount")
                    .setCaption("Accounts")
                    .setSortProperty("accountsCount");
            this.grid.getGrid()
                    .addColumn((ValueProvider<TagEntity, String> & Serializable) TagEntity::getSource)
                    .setId("source")
                    .setCaption("Tag source")
                    .setSortProperty("source");
            // Disabled for READ_ONLY roles. When enabled, it opens the tag window, which is reset
            // before it is shown.
            this.grid.addHeaderComponent(new MButton("Tag")
                    .withEnabled(!Role.READ_ONLY.equals(getRole()))
                    .withListener((Button.ClickListener & Serializable) event -> tagDeviceWindow.open()));
            // Un-tag depends on three conditions: a non-empty selection, at least one selected tag
            // whose source is "Direct" or "Direct / Zone", and a role other than READ_ONLY. For
            // example, selecting one "Direct" tag together with one tag of another source still
            // satisfies the source condition, because anyMatch needs only one match.
            this.grid.addHeaderComponent(
                    new MButton("Un-tag")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                // Passes the whole selection to the callback, then refresh()
                                // reloads the rows and clears the selection.
                                opsDeclaration.unTagOp.unTag(device, grid.getSelectedEntities());
                                refresh();
                            }),
                    new MultiCondition()
                            .add(DefinedConditions.SELECTION_POSITIVE)
                            .add((ComponentCondition) () -> this.grid.getSelectedEntities()
                                    .stream()
                                    .anyMatch(tag -> Objects.equals(tag.getSource(), "Direct")
                                            || Objects.equals(tag.getSource(), "Direct / Zone")))
                            .add((ComponentCondition) () -> !Role.READ_ONLY.equals(getRole()))
            );
            this.grid.addSearchField();
            // Multi-selection lets several tags be un-tagged in one click.
            this.grid.withMultiSelectionModel();
            this.grid.setWidth("100%");

            add(grid);
            withFullWidth();
        }

        @Override
        public void detach() {
            // Closes the tag window so it does not stay open after this grid leaves the UI.
            tagDeviceWindow.close();
            super.detach();
        }

        void setDevice(DeviceEntity device) {
            // Replaces the device reduction inside the shared filterReduce, which limits the
            // listed tags to the given device.
            this.filterReduce.setDeviceReduction(TagFilter.DeviceReduction.builder()
                    .device(device)
                    .build());
            tagDeviceWindow.setDevice(device);
        }

        void refresh() {
            grid.refreshRows();
            // Clearing the selection after a reload stops tags that were removed or changed from
            // staying selected and feeding the Un-tag button.
            grid.resetSelectionModel();
        }
    }

    /**
     * Window for choosing one tag to apply to the current device.
     */
    private class TagDeviceWindow extends FWindow {

        private static final long serialVersionUID = -6702801517506734939L;

        private final TagComboBox tagComboBox;
        private final MButton confirmButton;
        private final TagFilter.DeviceExclusion deviceExclusion;

        TagDeviceWindow() {
            // Mutable, with the device filled in later by setDevice. It is placed into the combo
            // box's filter, so the offered tags follow the current device.
            this.deviceExclusion = TagFilter.DeviceExclusion.builder()
                    .notAppliedDirectly(true)
                    .build();

            setResizable(false);
            withCaptionAsOneLine("Tag device");

            this.tagComboBox = new TagComboBox(new TagEntityProvider(dravevanApi, TagFilter.builder()
                    .entityDescriptor(TagEntityDescriptor.builder()
                            .id(FieldDescriptor.fetch())
                            .name(FieldDescriptor.fetchAndSearch())
                            .build())
                    .exclude(TagFilter.Exclude.builder()
                            .deviceExclusion(deviceExclusion)
                            .build())
                    .build()));
            this.tagComboBox.setItemCaptionGenerator((ItemCaptionGenerator<TagEntity> & Serializable) TagEntity::getName);
            this.tagComboBox.setEmptySelectionAllowed(false);
            this.tagComboBox.setCaption("Select tag");
            this.tagComboBox.setWidthUndefined();
            this.tagComboBox.selectFirst();

            // Starts disabled; the value change listener below enables it only while the combo box
            // holds a non-null tag.
            this.confirmButton = new MButton("Confirm")
                    .withEnabled(false)
                    .withListener((Button.ClickListener & Serializable) this::onTagDeviceConfirm);

            this.tagComboBox.addValueChangeListener((HasValue.ValueChangeListener<TagEntity> & Serializable)
                    event -> confirmButton.setEnabled(Objects.nonNull(event.getValue())));

            final MVerticalLayout content = new MVerticalLayout()
                    .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
            content.add(tagComboBox);
            content.add(new MHorizontalLayout()
                    .withUndefinedSize()
                    .add(new MButton("Cancel")
                            .withListener((Button.ClickListener & Serializable) event -> close()))
                    .add(confirmButton));

            setContent(content);
        }

        void setDevice(DeviceEntity device) {
            this.deviceExclusion.setDevice(device);
        }

        /**
         * Clears the combo box, reloads its data so the exclusion reflects the current device and
         * its current tags, and then preselects the first tag.
         */
        void reset() {
            this.tagComboBox.clear();
            this.tagComboBox.getDataProvider().refreshAll();
            this.tagComboBox.selectFirst();
        }

        void open() {
            // Reset comes before showing, so the window never shows a choice left over from an
            // earlier opening.
            reset();
            UiUtils.showWindow(this, UI.getCurrent());
            focus();
        }

        /**
         * An empty selection returns without doing anything. On success, the tags grid reloads and
         * the window closes. On ServiceException, the message is shown as a notification and the
         * window stays open so another tag can be chosen.
         */
        private void onTagDeviceConfirm(Button.ClickEvent event) {
            try {
                final Optional<TagEntity> selectedTag = tagComboBox.getSelectedItem();
                if (!selectedTag.isPresent()) {
                    return;
                }
                opsDeclaration.tagDeviceOp.tagDevice(device, selectedTag.get().getName());
                deviceTagsGrid.refresh();
                close();
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        }
    }

    /**
     * Holds the callbacks the widget delegates to. Its fields are private but are read directly by
     * the enclosing widget.
     */
    @Builder
    public static class OpsDeclaration {

        private final UnTagOp unTagOp;
        private final GetTagsOp getTagsOp;
        private final TagDeviceOp tagDeviceOp;
    }

    /**
     * Called by the tag window's Confirm button with the tag's name. The window catches a
     * ServiceException thrown here.
     */
    @FunctionalInterface
    public interface TagDeviceOp {

        /**
         * Tag the passed device with the passed tag name
         *
         * @param device {@link DeviceEntity} to tag
         * @param name   name of the tag to apply
         * @throws ServiceException service exception in case of failure
         */
        void tagDevice(DeviceEntity device, String name) throws ServiceException;
    }

    @FunctionalInterface
    public interface GetTagsOp {

        /**
         * Return the currently applied tags
         *
         * @return {@link TagEntity} entities of the tags
         */
        Collection<TagEntity> getTags();
    }

    /**
     * Called by the Un-tag button with every selected tag.
     */
    @FunctionalInterface
    public interface UnTagOp {

        /**
         * Un-tags the passed collection of tags from the passed device
         *
         * @param device obj. to untag
         * @param tags   tags to remove from the device
         */
        void unTag(DeviceEntity device, Collection<TagEntity> tags);
    }
}
