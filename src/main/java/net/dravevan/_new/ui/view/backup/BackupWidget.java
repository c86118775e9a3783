/*
 * Builds the backup screen: a device grid and a backup grid side by side, with a diff panel
 * underneath. The backup grid's data provider reads the device grid's current selection on every
 * load, and each device selection change clears and reloads the backup grid and hides the diff.
 * Selected backups can be diffed, viewed, downloaded, sent, commented on, or exported in bulk
 * through a pop-up window. In multi-device diff mode, the shared StyleResolver maps up to two
 * selected devices to colour styles that both grids use for row styling. onEvent reacts to
 * application events by refreshing rows, or by resetting the selection and closing dependent
 * windows when the set of visible devices changes.
 */
package net.dravevan._new.ui.view.backup;

import com.google.common.collect.Sets;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.selection.MultiSelectionEvent;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.Page;
import com.vaadin.server.Resource;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.Connect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.backup_download.BackupDownloadCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupCountCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupReduction;
import net.dravevan._new.application.backup.use_case.backup.backup_get.DeviceReduction;
import net.dravevan._new.application.backup.use_case.backup.backup_send.BackupSendCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.application.zone.domain.event.DevicesAffectedByZoneDeletionEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.utils.BackupCaptionResolver;
import net.dravevan._new.ui.utils.DravevanUtilsJS;
import net.dravevan.business.core.specific.operation.backup.event.BackupJobFinishedEvent;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.backup.BackupDownloadOptions;
import net.dravevan.data.repository.backup.BackupEntityDescriptor;
import net.dravevan.data.repository.device.DeviceEntityDescriptor;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.diff.DiffWidget;
import net.dravevan.ui.widget.notification.NotificationSendResultRepresentation;
import net.dravevan.ui.widget.sender.SendNotificationForm;
import net.dravevan.ui.widget.sender.SendNotificationPopup;
import net.dravevan.unsorted.Util;
import net.dravevan.unsorted.ZipException;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.DeviceChangeEvent;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

/**
 * Extends AbstractWidget, which stores the role that getRole() later checks against READ_ONLY, and
 * listens for AbstractDravevanEvent so application events reach onEvent.
 */
@Connect(DravevanUtilsJS.class)
final class BackupWidget extends AbstractWidget implements EventListener<AbstractDravevanEvent> {

    private static final Logger log = LoggerFactory.getLogger(BackupWidget.class);

    private static final long serialVersionUID = 6485834955267434445L;

    /**
     * Transient, so the service facade is left out when the Vaadin session is serialized; the
     * other transient fields work the same way.
     */
    private final transient DravevanApi dravevanApi;
    /**
     * The account id of this user scopes every backup query, count, send and export command built
     * in this widget, and each service call receives a copy of the user instead of this instance.
     */
    private final DravevanUser dravevanUser;
    /**
     * Captured once at construction and used for every date shown here: backup captions, comment
     * window headers and the preview window.
     */
    private final int timeZoneOffset = AbstractUI.getTimezoneOffset();
    private final transient DocumentationProperties documentationProperties;

    /**
     * Replaced by a new window on every click of Export backups; only the most recent one is
     * referenced.
     */
    private ExportBackupsWindow exportBackupsWindow;

    /**
     * Assigned at the end of buildDeviceGrid; the backup grid's provider reads its selection
     * whenever backup rows load.
     */
    private GridWidget<DeviceEntity> deviceGridWidget;
    /**
     * Assigned at the end of buildBackupGrid; the device grid's selection listeners and the
     * comment callbacks reset or update it, so it must exist before a device is selected.
     */
    private GridWidget<BackupEntity> backupGridWidget;
    /**
     * Hidden until the Diff button is clicked, and hidden again on any device selection change
     * because the compared backups may no longer be listed.
     */
    private DiffWidget diffWidget;
    /**
     * Open comment windows, each added when shown and removed by its own close listener. The
     * concurrent set's weakly consistent iteration allows windows to remove themselves while
     * forEach(Window::close) is still walking the set.
     */
    private Set<CommentWindow<BackupEntity>> commentWindows = Sets.newConcurrentHashSet();
    /**
     * Built in build() and shared by every comment window: the save and delete callbacks, the
     * header-line factory and the comment fetcher.
     */
    private CommentWindow.Config<BackupEntity> config;

    /**
     * Created once per build and reused for each View click; onEvent and refreshSecurity close it
     * when the device set changes.
     */
    private BackupPreviewWindow backupPreviewWindow;

    /**
     * Popup behind the Send button; hidden when the visible device set shrinks or changes.
     */
    private SendNotificationPopup sendBackupsPopup;


    // current devices count
    private int currentDevicesCount;

    /**
     * The single resource behind the backup grid's Download button. Its filename is rewritten
     * inside the stream source on each download, so the name matches the selection at the time of
     * the click.
     */
    private StreamResource streamResource;

    /**
     * Shared by both grids' row style generators, so a device and its backups get the same colour
     * in multi-device diff mode.
     */
    private final transient StyleResolver styleResolver = new StyleResolver();

    BackupWidget(@NonNull Role role,
                 @NonNull DravevanApi dravevanApi,
                 @NonNull DravevanUser dravevanUser,
                 @NonNull DocumentationProperties documentationProperties) {
        // The role is kept by AbstractWidget; getRole() is what disables Backup now and Comment
        // for READ_ONLY users.
        super(role);

        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;
        this.documentationProperties = documentationProperties;

        // build() runs inside the constructor, so both grids, the preview window and the send
        // popup exist before the widget is handed out; DravevanUtilsJS.useOn is then applied to
        // the finished component.
        this.build();
        DravevanUtilsJS.useOn(this);
    }

    /**
     * Dispatches on the runtime type of the event. Only the first matching branch runs, but
     * comment windows are always given the event first, whatever its type.
     */
    @Override
    public void onEvent(AbstractDravevanEvent event) {

        // Forwarded even for event types that the chain below ignores, so each open comment window
        // can react on its own.
        commentWindows.forEach((w) -> w.onEvent(event));

        if (event instanceof DeviceChangeEvent) { // the device has been changed

            DeviceChangeEvent e = (DeviceChangeEvent) event;
            // Replaces only the changed device's row instead of reloading the whole grid.
            deviceGridWidget.updateRow(e.getDevice());

        } else if (event instanceof EntitySetChangeEvent) { // new devices were added / removed

            EntitySetChangeEvent setChangeEvent = (EntitySetChangeEvent) event;

            if (setChangeEvent.getEntityClass().equals(DeviceEntity.class)) {

                if (setChangeEvent.getOperation() == EntitySetOperation.REMOVE) {

                    // On removal, the selected device may be gone, so the grid reloads, its
                    // selection is cleared, and every window or popup that refers to a selected
                    // backup is closed.
                    deviceGridWidget.refreshRows();
                    deviceGridWidget.resetSelectionModel();
                    commentWindows.forEach(Window::close);

                    if( backupPreviewWindow != null) {
                        backupPreviewWindow.close();
                    }
                    if (sendBackupsPopup != null) {
                        sendBackupsPopup.setPopupVisible(false);
                    }
                } else if (setChangeEvent.getOperation() == EntitySetOperation.ADD) {
                    // Additions cannot invalidate the current selection, so only the rows are
                    // reloaded and open windows stay.
                    deviceGridWidget.refreshRows();
                }
            }

        } else if (event instanceof ImportSuccessfulEvent) {

            // An import can add devices, so the device rows are reloaded.
            deviceGridWidget.refreshRows();

        } else if (event instanceof ZoneTagsChangedEvent
                || event instanceof DeviceTagsChangedEvent
                || event instanceof DeviceZoneChangedEvent
                || event instanceof TagRemovedEvent) {

            // Tag and zone changes can alter which devices this user may see; refreshSecurity
            // resets the grid only if the visible count actually changed.
            refreshSecurity();

        } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(dravevanUser.getAccount().getId())
                || (event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(dravevanUser.getAccount()))
                || event instanceof DevicesAffectedByZoneDeletionEvent) {

            // Reached for account-tag changes of this user's account, owner changes involving it,
            // or any zone deletion. Because && binds tighter than ||, the isIn check applies only
            // to its own instanceof test.
            refreshSecurity();

        } else if (event instanceof CommentEvent) {

            CommentEvent ce = (CommentEvent) event;

            // Only comments on backups matter here; updating the row lets the comment column show
            // or drop its icon.
            if (ce.getCommentTarget() instanceof BackupEntity) {
                backupGridWidget.updateRow((BackupEntity) ce.getCommentTarget());
            }

        } else if (event instanceof BackupJobFinishedEvent) {

            BackupJobFinishedEvent backupFinishedEvent = (BackupJobFinishedEvent) event;
            // Compares against the first selected device only. With two devices selected in diff
            // mode, a finished job on the other device leaves the backup grid as it is.
            if (Objects.equals(deviceGridWidget.getFirstSelectedEntity(), backupFinishedEvent.getDevice())) {
                backupGridWidget.refreshRows();
            }
        }
    }

    /**
     * Clears all components first, so calling it again rebuilds the whole view and reassigns the
     * grid and window fields. diffWidget and config are created before the grids; the grids'
     * listeners and the config callbacks look each other up through fields only when they run.
     */
    @Override
    public void build() {

        removeAllComponents();

        this.diffWidget = new DiffWidget(dravevanApi);
        // Save callback: it sets the owner and target backup, persists the comment, refreshes the
        // backup's row so the comment icon appears, and returns the persisted comment to the
        // window.
        config = new CommentWindow.Config<>(
                (comment, backup) -> {

                    comment.setOwner(dravevanUser.getAccount());
                    comment.setBackup(backup);

                    comment = dravevanApi.getCommentService().saveComment(comment, backup, dravevanUser.copy());

                    backupGridWidget.updateRow(backup);

                    return comment;
                },
                (comment, backup) -> {

                    // Delete callback: the row is refreshed only when the backup has no comments
                    // left, because only then does the icon column change.
                    dravevanApi.getCommentService().deleteComment(comment, backup, dravevanUser.copy());

                    if (!dravevanApi.getCommentService().hasComments(backup, dravevanUser.copy())) {
                        backupGridWidget.updateRow(backup);
                    }

                },
                this::createBackupInfoFromDevice,
                dravevanApi.getCommentService()::getComments);

        // Margins and hidden state are set before the widget is added below the grid tiles.
        diffWidget.addStyleName("margin-top");
        diffWidget.addStyleName("margin-bottom");
        diffWidget.setVisible(false);

        MVerticalLayout deviceLayout = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .withStyleName("tile")
                .add(buildDeviceGrid());

        MVerticalLayout backupLayout = new MVerticalLayout()
                .withMargin(false)
                .withSpacing(false)
                .withStyleName("tile")
                .add(buildBackupGrid());

        // Both grid tiles go into a responsive CSS layout, so their arrangement can follow the
        // available width through the tile-container style.
        final MCssLayout responsiveLayout = new MCssLayout()
                .add(deviceLayout, backupLayout)
                .withStyleName("tile-container")
                .withFullWidth()
                .withResponsive(true);

        this.add(
                responsiveLayout,
                diffWidget
        );
        this.withStyleName("backup-view");
    }

    /**
     * Builds the two header lines shown in a comment window. With address "A" and description
     * "core", the first line reads "Device: A (core)"; a null or empty description drops the
     * parentheses and gives "Device: A".
     */
    private List<CommentWindow.HeaderLine> createBackupInfoFromDevice(BackupEntity backup) {

        DeviceEntity device = backup.getDevice();

        CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                .text("Device: " + device.getAddress()
                        + (Objects.nonNull(device.getDescription()) && !device.getDescription().isEmpty() ? " (" + device.getDescription() + ")" : ""))
                .build();

        StringBuilder secondLineBuilder = new StringBuilder();

        secondLineBuilder.append("Backup: ");
        // Without lastValidTime, a single create time is shown with the weekday pattern. Otherwise
        // the line shows a range "create - lastValid", both in the shorter pattern without
        // weekday.
        if (backup.getLastValidTime() == null) {
            secondLineBuilder
                    .append(TimeUtils.epochSecondsToDateTimeString(backup.getCreateTime(), this.timeZoneOffset, "EEE, d MMM yyyy, hh:mm a"));
        } else {
            secondLineBuilder.append(TimeUtils.epochSecondsToDateTimeString(backup.getCreateTime(), this.timeZoneOffset, "d MMM yyyy, hh:mm a"))
                    .append(" - ")
                    .append(TimeUtils.epochSecondsToDateTimeString(backup.getLastValidTime(), this.timeZoneOffset, "d MMM yyyy, hh:mm a"));


        }

        CommentWindow.HeaderLine second = CommentWindow.HeaderLine.builder().text(secondLineBuilder.toString()).build();

        // Fixed order: the device line, then the backup line.
        return Arrays.asList(first, second);
    }

    /**
     * currentDevicesCount holds the unfiltered count taken at the device grid's last size() call.
     * Only when the user's unfiltered device count differs from it are the grid, its selection and
     * any open windows reset.
     */
    private void refreshSecurity() {
        // Compares the stored count with a fresh unfiltered count. If 12 devices were visible when
        // the grid last sized itself and a tag change leaves 10, the grid, selection and windows
        // are reset. A swap that keeps the count at 12 resets nothing. currentDevicesCount itself
        // is updated only in the device provider's size().
        if (currentDevicesCount != dravevanApi.getDeviceServiceV2().countDevices(DeviceFilter.builder().build(), dravevanUser.copy())) {
            deviceGridWidget.refreshRows();
            deviceGridWidget.resetSelectionModel();
            commentWindows.forEach(Window::close);

            if (backupPreviewWindow != null) {
                backupPreviewWindow.close();
            }
            if (sendBackupsPopup != null) {
                sendBackupsPopup.setPopupVisible(false);
            }
        }
    }

    /**
     * Both provider methods take the user from DravevanUI.getCurrent() each time they run, not
     * from the dravevanUser field.
     */
    private GridWidget<DeviceEntity> buildDeviceGrid() {

        // Address, description and vendor are fetched and searchable. managed is only fetched,
        // because the unmanaged cell style and the Backup now condition need it.
        DeviceEntityDescriptor entityDescriptor = DeviceEntityDescriptor.builder()
                .address(FieldDescriptor.fetchAndSearch())
                .description(FieldDescriptor.fetchAndSearch())
                .vendor(FieldDescriptor.fetchAndSearch())
                .managed(FieldDescriptor.fetch()).build();

        GridWidget<DeviceEntity> grid = new GridWidget<>(new EntityProvider<DeviceEntity>() {

            @Override
            public List<DeviceEntity> getEntities(String searchText, @NonNull Pageable pageable) {

                // The grid supplies the search text and the page; the same descriptor limits which
                // fields are loaded and searched.
                DeviceFilter filter = DeviceFilter.builder().pageable(pageable).search(searchText).entityDescriptor(entityDescriptor).build();

                return dravevanApi.getDeviceServiceV2().getDevices(filter, DravevanUI.getCurrent().getDravevanUser().copy()).getContent();
            }

            @Override
            public int size(String searchText) {
                // The filtered count is what the grid uses for its size.
                int count = dravevanApi.getDeviceServiceV2().countDevices(
                        DeviceFilter.builder().search(searchText).entityDescriptor(entityDescriptor).build(),
                                DravevanUI.getCurrent().getDravevanUser().copy());
                // A second, unfiltered count is stored on every size call, so refreshSecurity
                // compares against the total visible to the user, independent of any search text.
                currentDevicesCount = dravevanApi.getDeviceServiceV2().countDevices(
                        DeviceFilter.builder().build(), DravevanUI.getCurrent().getDravevanUser().copy());

                return count;
            }
        });

        grid.addTitleXssSave("Devices", false, false);

        // The column id "address" is what withSort refers to further down.
        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getAddress)
                .setId("address")
                .setMaximumWidth(300)
                .setCaption("Address");

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, String> & Serializable) DeviceEntity::getDescription)
                .setId("description")
                .setMaximumWidth(300)
                .setCaption("Description");

        grid.getGrid()
                .addColumn((ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getVendor)
                .setId("vendor")
                .setCaption("Vendor");

        // Shared confirmation dialog that runBackups shows when the chosen devices include
        // unmanaged ones.
        final ConfirmDialogPopupV3 runBackupConfirmationDialog = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
                .title("Confirm operation")
                .descriptionLayout(new MCssLayout()
                        .add(new Span("Your selection contains some unmanaged devices, run only with managed ones ?")))
                .confirmBtnCaption("Run")
                .cancelBtnCaption("Cancel")
                .build());

        // Declining only closes the dialog, so no backup is started.
        runBackupConfirmationDialog.setDeclineListener(runBackupConfirmationDialog::close);

        // Backup now is enabled for non-read-only users with a selection that is either more than
        // one device or a single managed device. One unmanaged device alone disables it. Two
        // devices, one of them unmanaged, enable it, and runBackups then asks for confirmation.
        grid.addHeaderComponent(
                new MButton("Backup now")
                        .withListener((Button.ClickListener & Serializable) event -> onBackupNowConfirmed(grid, runBackupConfirmationDialog)),
                new MultiCondition()
                        .add(() -> this.getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE)
                        .add(() -> {
                            // Copied to a list so the single-selection case can be checked with
                            // get(0).
                            List<DeviceEntity> selectedEntities = new ArrayList<>(grid.getSelectedEntities());
                            return !selectedEntities.isEmpty() && (selectedEntities.size() > 1 || selectedEntities.get(0).isManaged());
                        }),
                runBackupConfirmationDialog);


        // multi device diff cbBox
        grid.addHeaderComponent(
                new MCheckBox("Multi device diff")
                        .withValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> buildMultiDeviceDiff(event, grid))
        );

        // The search text typed here is what the provider receives as searchText.
        grid.addSearchField();

        // Each click builds and shows a fresh ExportBackupsWindow, so the combo box and state
        // start over.
        grid.addHeaderComponent(
                new MButton("Export backups")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            exportBackupsWindow = new ExportBackupsWindow();
                            exportBackupsWindow.show();
                        })
        );

        // Default sort is by the "address" column, descending.
        grid.withSort("address", SortDirection.DESCENDING);
        grid.setHeightFull();

        // Single-selection listener: any change clears the backup selection and reloads backups
        // for the new device, and hides the diff because its backups may belong to the previous
        // device.
        grid.withSelectionListener((SelectionListener & Serializable) selectionEvent -> {
            backupGridWidget.resetSelectionModel();
            backupGridWidget.refreshRows();
            diffWidget.setVisible(false);
        });
        // Row style comes from the StyleResolver binding. It is null unless the device is one of
        // the coloured multi-diff selections, so colours appear only in diff mode.
        grid.withRowStyleGenerator((StyleGenerator<DeviceEntity> & Serializable) styleResolver::getStyle);
        // Boolean.FALSE.equals marks a device only when managed is explicitly false; a null value
        // is left unstyled.
        grid.withCellStyleGenerator((StyleGenerator<DeviceEntity> & Serializable) rep -> Boolean.FALSE.equals(rep.isManaged()) ? "grid-row-unmanaged" : null);

        this.deviceGridWidget = grid;
        return grid;
    }

    /**
     * Toggled by the Multi device diff checkbox. When on, the grid switches to multi-selection
     * with grid-level CSS classes and a listener that keeps at most two devices selected, each
     * with its own colour. When off, the grid goes back to single selection and both the classes
     * and the colour bindings are cleared.
     */
    private void buildMultiDeviceDiff(HasValue.ValueChangeEvent<Boolean> event, GridWidget<DeviceEntity> grid) {
        if (Boolean.TRUE.equals(event.getValue())) {
            grid.withMultiSelectionModel();
            styleResolver.resolveStyle(grid.getGrid());
            grid.withSelectionListener((SelectionListener & Serializable) selectionEvent -> {
                // The casts rely on the grid being in multi-selection mode, which was set just
                // above before this listener was registered.
                Set<DeviceEntity> addedDevices = ((MultiSelectionEvent<DeviceEntity>) selectionEvent).getAddedSelection();
                Set<DeviceEntity> removedDevices = ((MultiSelectionEvent<DeviceEntity>) selectionEvent).getRemovedSelection();
                Set<DeviceEntity> newSelection = ((MultiSelectionEvent<DeviceEntity>) selectionEvent).getNewSelection();
                // Copied so the count of all selected items can be checked after the styles
                // change.
                List<DeviceEntity> allSelectedItems = new LinkedList<>(selectionEvent.getAllSelectedItems());

                /*
                Ignore the event caused by deselecting the oldest device below when a third one is selected.
                */
                if (newSelection.size() == 2 && removedDevices.size() == 1) {
                    return;
                }
                // Same reset as in single mode: the backup selection is cleared, the backup rows
                // are reloaded for the new device pair, and the diff is hidden.
                backupGridWidget.resetSelectionModel();
                backupGridWidget.refreshRows();
                diffWidget.setVisible(false);
                DeviceEntity deviceToRemove = null;
                // With three selected, the device chosen by getLast() is scheduled for removal so
                // at most two stay coloured.
                if(allSelectedItems.size() > 2) {
                    deviceToRemove = styleResolver.getLast();
                    removedDevices.add(deviceToRemove);
                }

                // Removals run before additions because resolveStyle throws when the binding
                // already holds two devices. In the A, B, C case, B must go before C can be bound.
                removedDevices.forEach(styleResolver::deleteStyle);
                addedDevices.forEach(styleResolver::resolveStyle);

                if (deviceToRemove != null) {
                    // Deselection happens after the binding is updated; it triggers the nested
                    // event that the guard above ignores.
                    grid.getGrid().getSelectionModel().deselect(deviceToRemove);
                }
            });
        } else {
            // Leaving diff mode restores single selection, clears the backup selection, strips the
            // grid CSS classes and empties the colour bindings, so row styles return null. It then
            // installs the same reset listener that buildDeviceGrid uses.
            grid.withSingleSelectionModel();
            backupGridWidget.resetSelectionModel();
            styleResolver.deleteStyle(grid.getGrid());
            styleResolver.clear();
            grid.withSelectionListener((SelectionListener & Serializable) selectionEvent -> {
                backupGridWidget.resetSelectionModel();
                backupGridWidget.refreshRows();
                diffWidget.setVisible(false);
            });
        }
    }

    private void onBackupNowConfirmed(GridWidget<DeviceEntity> grid, ConfirmDialogPopupV3 runBackupConfirmationDialog) {
        // Loads the devices for the selected grid entities through the device service before
        // starting backups.
        Collection<DeviceEntity> devices = dravevanApi.getDeviceService().getDevices(grid.getSelectedEntities());
        runBackups(devices, runBackupConfirmationDialog);
        // The selection is cleared at once, even while the confirmation dialog may still be open;
        // the devices to back up are already held in the collection passed to runBackups.
        grid.getGrid().getSelectionModel().deselectAll();
    }

    private void runBackups(Collection<DeviceEntity> devices, ConfirmDialogPopupV3 runBackupConfirmationDialog) {

        // Any unmanaged device routes the run through the confirmation dialog instead of starting
        // immediately.
        boolean hasUnmanagedDevice = devices.stream().anyMatch((d) -> !d.isManaged());

        if (hasUnmanagedDevice) {

            runBackupConfirmationDialog.show();

            // The confirmation listener is set on each call with the devices from this call, so
            // confirming starts backupNow on that collection and then closes the dialog.
            runBackupConfirmationDialog.setConfirmationListener(() -> {
                // Passed as a new HashSet copy of the collection.
                dravevanApi.getDeviceService().backupNow(new HashSet<>(devices), dravevanUser.copy());
                runBackupConfirmationDialog.close();
            });

        } else {
            dravevanApi.getDeviceService().backupNow(new HashSet<>(devices), dravevanUser.copy());
        }
    }

    /**
     * Builds the backup grid. Its provider depends entirely on the device grid's selection, and
     * its header buttons act on the selected backups.
     */
    private GridWidget<BackupEntity> buildBackupGrid() {

        // One popup instance shared by the preview window and the View button's header component.
        ShowLargeBackupPopup showLargeBackupPopup = new ShowLargeBackupPopup();

        GridWidget<BackupEntity> grid = new GridWidget<>(new EntityProvider<BackupEntity>() {
            @Override
            public List<BackupEntity> getEntities(String searchText, @NonNull Pageable pageable) {
                // Runs on every load. With no device selected, it returns no rows without calling
                // the backend, so the grid stays empty until a device is chosen.
                Set<DeviceEntity> selectedDevices = deviceGridWidget.getSelectedEntities();

                if(selectedDevices == null || selectedDevices.isEmpty()) {
                    return Collections.emptyList();
                }

                // One deviceId is added per selected device, so in diff mode a single query
                // returns the backups of both devices together.
                net.dravevan._new.application.backup.use_case.backup.backup_get.DeviceReduction.DeviceReductionBuilder
                        deviceReductionBuilder = DeviceReduction.builder();

                selectedDevices.forEach(d -> deviceReductionBuilder.deviceId(d.getId()));

                // The descriptor leaves out bytesBackup, so grid rows carry metadata only; the
                // backup content is fetched separately by View and Download.
                BackupEntityDescriptor entityDescriptor = BackupEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .createTime(FieldDescriptor.fetch())
                        .lastValidTime(FieldDescriptor.fetch())
                        .device(FieldDescriptor.fetch())
                        .type(FieldDescriptor.fetch())
                        .build();

                BackupGetCommand.BackupGetCommandBuilder builder = BackupGetCommand.builder()
                        .accountIdentity(Identity.of(dravevanUser.getAccount().getId()))
                        .pageable(pageable)
                        .deviceReduction(deviceReductionBuilder.build())
                        .entityDescriptor(entityDescriptor);

                // A ServiceException is shown as a warning and an empty page is returned, so the
                // grid keeps working instead of failing.
                try {
                    return dravevanApi.getBackupEndpoint().getBackups(builder.build(), dravevanUser.copy());
                } catch (ServiceException e) {
                    UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return Collections.emptyList();
                }
            }

            @Override
            public int size(String s) {
                Set<DeviceEntity> selectedDevices = deviceGridWidget.getSelectedEntities();

                if(selectedDevices == null || selectedDevices.isEmpty()) {
                    return 0;
                }

                net.dravevan._new.application.backup.use_case.backup.backup_get.DeviceReduction.DeviceReductionBuilder
                        deviceReductionBuilder = DeviceReduction.builder();

                selectedDevices.forEach(d -> deviceReductionBuilder.deviceId(d.getId()));

                BackupCountCommand.BackupCountCommandBuilder builder = BackupCountCommand.builder()
                        .accountIdentity(Identity.of(dravevanUser.getAccount().getId()))
                        .deviceReduction(deviceReductionBuilder.build());

                try {
                    // The backend count is narrowed to int with a cast, as the grid's size
                    // contract requires.
                    return (int)(dravevanApi.getBackupEndpoint().countBackups(builder.build(), dravevanUser.copy()));
                } catch (ServiceException e) {
                    UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return 0;
                }
            }
        });

        grid.addTitleXssSave("Backups", false, false);

        // The caption combines create time and lastValidTime in the widget's time zone; the id
        // "createTime" is the key used by the default sort below.
        grid.getGrid()
                .addColumn((ValueProvider<BackupEntity, String> & Serializable) entity -> BackupCaptionResolver.getCaption(entity.getCreateTime(), entity.getLastValidTime(), timeZoneOffset))
                .setId("createTime")
                .setExpandRatio(1)
                .setCaption("Date");

        grid.getGrid()
                .addColumn((ValueProvider<BackupEntity, String> & Serializable) entity -> {
                    // Only the first letter keeps its case: TEXT becomes 'T' + "ext" = "Text".
                    String type = entity.getType().toString();
                    return type.charAt(0) + type.substring(1).toLowerCase();
                })
                .setId("type")
                .setWidth(125)
                .setCaption("Backup type");

        // The comment column holds a button only for backups that have comments; for the others
        // buildCommentColumnIfBackupHasComments returns null and the cell stays empty.
        grid.getGrid()
                .addComponentColumn((ValueProvider<BackupEntity, Component> & Serializable) this::buildCommentColumnIfBackupHasComments)
                .setWidth(75)
                .setSortable(false)
                .setId("comment");

        // Enabled for exactly two selected backups; the two ids go to the diff in the iteration
        // order of the selection set.
        grid.addHeaderComponent(
                new MButton("Diff")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            List<BackupEntity> backupList = new ArrayList<>(grid.getSelectedEntities());

                            BackupEntity backupOne = backupList.get(0);
                            BackupEntity backupTwo = backupList.get(1);

                            diffWidget.diff(backupOne.getId(), backupTwo.getId());
                            diffWidget.setVisible(true);
                        }),
                DefinedConditions.SELECTION_TWO
        );

        // A single preview window per build, reused by each View click.
        backupPreviewWindow = new BackupPreviewWindow(timeZoneOffset);
        backupPreviewWindow.setShowLargeBackupPopup(showLargeBackupPopup);

        // View needs exactly one selected backup, and its type must be TEXT.
        grid.addHeaderComponent(
                new MButton("View")
                        .withListener((Button.ClickListener & Serializable) event -> viewBackup()),
                new MultiCondition()
                        .add(DefinedConditions.SELECTION_ONE)
                        .add(() -> grid.getFirstSelectedEntity().getType() == BackupType.TEXT),
                showLargeBackupPopup
        );

        // Runs when the Download button requests the file. It refetches the selected backups with
        // their content, so the grid rows never need to hold backup bytes.
        StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> {

            BackupEntityDescriptor entityDescriptor = BackupEntityDescriptor.builder()
                    .id(FieldDescriptor.fetch())
                    .createTime(FieldDescriptor.fetch())
                    .lastValidTime(FieldDescriptor.fetch())
                    .bytesBackup(FieldDescriptor.fetch())
                    .type(FieldDescriptor.fetch())
                    .device(FieldDescriptor.fetch())
                    .build();

            net.dravevan._new.application.backup.use_case.backup.backup_get.BackupReduction.BackupReductionBuilder
                    backupReductionBuilder = BackupReduction.builder();

            // One backupId is added per selected backup, so the command fetches exactly the
            // current selection.
            grid.getSelectedEntities().forEach(selectedBackup -> backupReductionBuilder.backupId(selectedBackup.getId()));

            BackupGetCommand command = BackupGetCommand.builder()
                    .accountIdentity(Identity.of(dravevanUser.getAccount().getId()))
                    .entityDescriptor(entityDescriptor)
                    .backupReduction(backupReductionBuilder.build())
                    .build();

            List<BackupEntity> backupList;

            try {
                backupList = dravevanApi.getBackupEndpoint().getBackups(command, dravevanUser.copy());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return null;
            }

            // Decides whether line endings are converted for a Windows browser, both for a single
            // backup and inside the zip.
            boolean isWindows = Page.getCurrent().getWebBrowser().isWindows();

            // The backups may have been deleted since they were listed; in that case a warning is
            // shown and null is returned.
            if (backupList.isEmpty()) {
                UiUtils.showSanitizedNotification("Error", "Backup does not exists", Notification.Type.WARNING_MESSAGE);
                return null;
            }

            // in case there is only one backup

            if (backupList.size() == 1) {
                // A single backup is returned as a plain file named "Backup_<address>_<formatted
                // date>" plus an extension chosen by backup type; device address "A" gives
                // "Backup_A_<date><extension>".
                BackupEntity backup = backupList.get(0);

                streamResource.setFilename(String.format("Backup_%s_%s" + Util.determineFileExtensionForBackup(backup.getType()),
                        backup.getDevice().getAddress(),
                        Util.formatBackupDate(backup)));

                byte[] backupBytes = backup.getBytesBackup();

                if (isWindows) {
                    // Each "\n" becomes "\r\n", so "a\nb" becomes "a\r\nb". Decoding and
                    // re-encoding use the platform's default charset.
                    backupBytes = new String(backupBytes).replace("\n", "\r\n").getBytes();
                }

                return new ByteArrayInputStream(backupBytes);

            }

            // in case there are multiple backups

            List<DeviceEntity> selectedDevices = new ArrayList<>(deviceGridWidget.getSelectedEntities());
            // Several backups are zipped, and the zip name comes from the selected devices: none
            // throws, and more than two throws because diff mode keeps at most two.
            int size = selectedDevices.size();

            if(size== 0) {
                throw new IllegalStateException("Downloading backups and there is no selected device in device grid");
            }

            String fileName;

            if(size == 1) {
                fileName = String.format("Backups_%s.zip", selectedDevices.get(0).getAddress());
            } else if (size == 2) {
                // With two devices, the addresses are ordered through Util.sortByAddresses before
                // naming, so devices A and B give "Backups_A_B.zip" whichever was selected first.
                selectedDevices = Util.sortByAddresses(selectedDevices, true, true, DeviceEntity::getAddress);
                fileName = String.format("Backups_%s_%s.zip", selectedDevices.get(0).getAddress(), selectedDevices.get(1).getAddress());
            } else {
                throw new IllegalStateException(
                        "Downloading backups and there is " + size + " selected devices in device grid, max 2 is allowed");
            }

            // The filename must be set before the stream is returned so the download uses it.
            streamResource.setFilename(fileName);

            byte[] bytes;
            try {
                // The isWindows flag is passed on so the zipped backups get the same line-ending
                // handling as a single download.
                bytes = Util.zipBackups(backupList, isWindows);
            } catch (ZipException e) {
                log.warn("Unable to compress backups", e);

                String errMsg = e.getMessage();
                // Falls back to the cause's message when the exception has none, so the
                // notification still has some detail.
                if (errMsg == null && e.getCause() != null) {
                    errMsg = e.getCause().getMessage();
                }
                UiUtils.showSanitizedNotification("Error", "Unable to compress backups:" + errMsg,
                        Notification.Type.WARNING_MESSAGE);
                return null;
            }
            return new ByteArrayInputStream(bytes);
        };

        // "file" is only the initial name; the stream source overwrites it on each download.
        streamResource = new StreamResource(streamSource, "file");
        // A cache time of 0 keeps the browser from reusing an earlier download when the selection
        // has changed.
        streamResource.setCacheTime(0);

        MButton downloadButton = new MButton("Download");
        // The FileDownloader extension makes a click on the button fetch streamResource, which
        // runs the stream source above.
        FileDownloader downloader = new FileDownloader(streamResource);
        downloader.extend(downloadButton);

        // Download is enabled for one or more selected backups.
        grid.addHeaderComponent(downloadButton, DefinedConditions.SELECTION_POSITIVE);

        // Send popup offering email and Slack senders. Its callback collects the ids of the
        // backups selected when Send is confirmed, not when the popup opened.
        this.sendBackupsPopup = new SendNotificationPopup(
                dravevanApi.getNotificationService(),
                SendNotificationForm.Configuration.builder()
                        .supportSender(SenderType.EMAIL)
                        .supportSender(SenderType.SLACK)
                        .setFormCaption(true)
                        .formCaption("Send backup")
                        .descriptionHtml("Please select senders to send selected backup(s).")
                        .build(),
                senderTargets -> {
                    List<Identity> selectedBackupIdentities = grid.getSelectedEntities()
                            .stream()
                            .map((b) -> Identity.of(b.getId()))
                            .collect(Collectors.toList());

                    // Sending is asynchronous, and the isWindows flag lets the backend apply the
                    // same line-ending choice as a download.
                    ListenableFuture<NotificationSendResult> future = dravevanApi.getBackupEndpoint().sendBackups(BackupSendCommand.builder()
                            .senderTargets(senderTargets)
                            .backupIdentities(selectedBackupIdentities)
                            .isWindows(Page.getCurrent().getWebBrowser().isWindows())
                            .build(), dravevanUser.copy());

                    // Both outcomes are wrapped in UiUtils.accessUi with this widget's UI, since
                    // the future's callback may run outside the request that started the send.
                    future.addCallback(
                            result -> UiUtils.accessUi(getUI(),
                                    () -> UiUtils.showSanitizedNotification(
                                            "Backup(s) send result",
                                            NotificationSendResultRepresentation.toHtml(result),
                                            Notification.Type.ASSISTIVE_NOTIFICATION
                                    )
                            ),
                            ex -> UiUtils.accessUi(getUI(),
                                    () -> UiUtils.showSanitizedNotification(
                                            "Warning",
                                            new DivElement()
                                                    .withContent(TextElement.of("Something went wrong :( "))
                                                    .withContent(new LineBreakElement())
                                                    .withContent(TextElement.of("Couldn't execute send Backup(s)"))
                                                    .withContent(new LineBreakElement())
                                                    .withContent(TextElement.of("Please check the log file for more details")),
                                            Notification.Type.WARNING_MESSAGE
                                    )
                            ));
                }
        );

        // Send needs at least one selected backup; the popup is passed along with the button.
        grid.addHeaderComponent(
                new MButton("Send")
                        .withListener((Button.ClickListener & Serializable) event -> sendBackupsPopup.setPopupVisible(true)),
                DefinedConditions.SELECTION_POSITIVE,
                sendBackupsPopup
        );

        /* Add a link */
        Link backupLink = new Link("How does " + ApplicationName.VALUE + " store backups?",
                new ExternalResource(documentationProperties.getHowDravevanStoresBackupsLink()));
        // "_blank" opens the documentation link in a new browser tab or window.
        backupLink.setTargetName("_blank");

        grid.addHeaderComponent(backupLink);

        // comment button
        grid.addHeaderComponent(
                new MButton()
                        .withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {

                            // Reloads the selected backup through getBackupAndFetchDevice, so the
                            // window's header lines, which read backup.getDevice(), have the
                            // device available.
                            BackupEntity backup = dravevanApi.getBackupService().getBackupAndFetchDevice(grid.getFirstSelectedEntity(), dravevanUser.copy());

                            // Any open window for the same backup, matched by equals, is closed
                            // first, so at most one comment window per backup is open at a time.
                            commentWindows.forEach((w) -> {
                                if (Objects.equals(w.getCommentsTarget(), backup)) {
                                    w.close();
                                }
                            });

                            // The role is passed so the window can apply the same read-only rules
                            // as this widget.
                            CommentWindow<BackupEntity> commentWindow = new CommentWindow<>(this.getRole(), backup);

                            commentWindow.setConfig(config);
                            // The Comment button opens the FULL display mode; the icon in the
                            // comment column opens PARTIAL.
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            // Removes itself from commentWindows when closed, so onEvent stops
                            // forwarding events to it.
                            commentWindow.addCloseListener((Window.CloseListener & Serializable)
                                                           closeEvent -> commentWindows.remove(commentWindow));
                            commentWindows.add(commentWindow);
                        }),
                new MultiCondition()
                        .add(() -> this.getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE)
        );

        // Backups allow multiple selection, which Diff and Download rely on; the default sort
        // shows the newest create time first.
        grid.withMultiSelectionModel();
        grid.withSort("createTime", SortDirection.DESCENDING);
        // Colours each backup row by its device's binding, so in diff mode each backup shows which
        // of the two devices it belongs to.
        grid.withRowStyleGenerator((StyleGenerator<BackupEntity> & Serializable) b -> this.styleResolver.getStyle(b.getDevice()));

        this.backupGridWidget = grid;
        return grid;
    }

    /**
     * Called for each rendered row, and each call makes one hasComments query.
     */
    private Component buildCommentColumnIfBackupHasComments(BackupEntity backup) {

        if (dravevanApi.getCommentService().hasComments(backup, dravevanUser.copy())) {
            return new MButton()
                    .withListener((Button.ClickListener & Serializable) e -> {

                        // As with the Comment button, an existing window for this backup is closed
                        // before a new one opens.
                        commentWindows.forEach((w) -> {
                            if (Objects.equals(w.getCommentsTarget(), backup)) {
                                w.close();
                            }
                        });

                        CommentWindow<BackupEntity> commentWindow = new CommentWindow<>(this.getRole(), backup);

                        commentWindow.setConfig(config);
                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        commentWindow.addCloseListener((Window.CloseListener & Serializable)
                                                       closeEvent -> commentWindows.remove(commentWindow));
                        commentWindows.add(commentWindow);
                    })
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);
        }
        // Null leaves the cell empty for backups without comments.
        return null;
    }

    /**
     * Fetches the full content of the first selected backup and shows it in the preview window,
     * together with the device grid's first selected device.
     */
    private void viewBackup() {

        DeviceEntity device = deviceGridWidget.getFirstSelectedEntity();

        BackupEntityDescriptor entityDescriptor = BackupEntityDescriptor.builder()
                .id(FieldDescriptor.fetch())
                .createTime(FieldDescriptor.fetch())
                .lastValidTime(FieldDescriptor.fetch())
                .bytesBackup(FieldDescriptor.fetch())
                .type(FieldDescriptor.fetch())
                .build();

        // Limited to the first selected backup's id; the View condition ensures exactly one is
        // selected.
        BackupReduction backupReduction = BackupReduction.builder()
                .backupId(backupGridWidget.getFirstSelectedEntity().getId())
                .build();

        BackupGetCommand command = BackupGetCommand.builder()
                .accountIdentity(Identity.of(dravevanUser.getAccount().getId()))
                .entityDescriptor(entityDescriptor)
                .backupReduction(backupReduction)
                .build();

        List<BackupEntity> backups;

        try {
            backups = dravevanApi.getBackupEndpoint().getBackups(command, dravevanUser.copy());

        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }

        // The backup may have been deleted after it was listed; an empty result shows a warning
        // instead of opening the preview.
        if (backups.isEmpty()) {
            UiUtils.showSanitizedNotification("Error", "Backup does not exists", Notification.Type.WARNING_MESSAGE);
            return;
        }

        backupPreviewWindow.show(device, backups.get(0), getUI());
    }

    /**
     * Holds at most two device-to-style bindings in insertion order. resolveStyle alternates
     * between colour one and colour two, so the two coloured devices never share a colour.
     */
    private static class StyleResolver {

        private final Map<DeviceEntity, String> binding;

        private StyleResolver() {
            // LinkedHashMap keeps insertion order, which getLast depends on.
            this.binding = new LinkedHashMap<>(2);
        }

        private String getStyle(DeviceEntity d) {
            return binding.get(d);
        }

        /**
         * Walks the entries to the end, so it returns the most recently inserted device, or null
         * when no device is bound.
         */
        private DeviceEntity getLast() {
            DeviceEntity lastDevice = null;
            for (Iterator<Map.Entry<DeviceEntity, String>> iterator = binding.entrySet().iterator(); iterator.hasNext(); ) {
                lastDevice = iterator.next().getKey();
            }
            return lastDevice;
        }

        private void deleteStyle(DeviceEntity d) {
            this.binding.remove(d);
        }

        /**
         * Grid-level overload: removes the three CSS classes that resolveStyle(Grid) adds.
         */
        public void deleteStyle(@NonNull Grid<DeviceEntity> grid) {
            grid.removeStyleName("grid-selection-hide");
            grid.removeStyleName("no-user-select");
            grid.removeStyleName("grid-row-2nd-child-radius");
        }

        /**
         * Throws when two devices are already bound. Empty binding: the device gets colour one. If
         * the remaining device holds colour one, the new one gets colour two. If it holds colour
         * two, because the colour-one device was removed, the new one gets colour one.
         */
        private void resolveStyle(DeviceEntity device) {
            int size = binding.size();

            if (size >= 2) {
                throw new IllegalStateException("Style resolver is full, call delete method before first");
            }

            if (size == 0) {
                binding.put(device, "grid-multi-device-selection-color-one");
            } else {
                binding.put(device,
                        binding.containsValue("grid-multi-device-selection-color-one") ?
                                "grid-multi-device-selection-color-two" :
                                "grid-multi-device-selection-color-one");
            }
        }

        /**
         * Grid-level overload: adds the CSS classes used while multi-device diff is on.
         */
        public void resolveStyle(@NonNull Grid<DeviceEntity> grid) {
            grid.addStyleName("grid-selection-hide");
            grid.addStyleName("no-user-select");
            grid.addStyleName("grid-row-2nd-child-radius");
        }

        private void clear() {
            binding.clear();
        }
    }

    /**
     * Export pop-up with two states. The form state lets the user pick latest or all backups and
     * starts an asynchronous export. The download state offers the resulting zip. A failed export
     * returns the window to the form.
     */
    private class ExportBackupsWindow extends FWindow {

        private static final long serialVersionUID = 8769936141117169717L;
        /**
         * Two explanation texts for the two options; the combo box's change listener swaps them
         * into the visible label.
         */
        private final MCssLayout LAYOUT_ALL_BACKUPS = new MCssLayout()
                .add(new Span("This will export all backups of all devices in"))
                .add(new Span(ApplicationName.VALUE + ".").withStyleName("white-space-left"))
                .add(new Br())
                .add(new Span("A .zip files will be prepared, which you will be able to download"), new Br())
                .add(new Span("after the export finishes."), new Br())
                .add(new Br())
                .add(new Span("Please note the export might take significant time..."), new Br())
                .add(new Span("(depending on the number of devices and backups in your system)"))
                ;

        private final MCssLayout LAYOUT_LATEST_BACKUPS = new MCssLayout()
                .add(new Span("This will export the latest backup of all devices in"))
                .add(new Span(ApplicationName.VALUE + ".").withStyleName("white-space-left"))
                .add(new Br())
                .add(new Span("A .zip files will be prepared, which you will be able to download"), new Br())
                .add(new Span("after the export finishes."), new Br())
                .add(new Br())
                .add(new Span("Please note the export might take significant time..."), new Br())
                .add(new Span("(depending on the number of devices in your system)"))
                ;
        private final MVerticalLayout content;

        /**
         * Export and Download buttons survive state changes; showExport hides Download and
         * showDownload hides Export.
         */
        private final MButton exportBtn = new MButton("Export");
        private final MButton downloadBtn = new MButton("Download");

        private ComboBox<BackupDownloadOptions> comboBox;
        /**
         * Created on the first finished export and reused afterwards by swapping its resource.
         */
        private FileDownloader fileDownloader;
        private MVerticalLayout container;
        private MButton cancelBtn;


        /**
         * Delegates with a new vertical layout as the content.
         */
        ExportBackupsWindow() {
            this(new MVerticalLayout());
        }

        ExportBackupsWindow(MVerticalLayout layout) {
            this.withCaptionAsOneLine("Export backups");
            this.setResizable(false);
            this.content = layout;
            this.setContent(this.content);
            // build() runs after the content is set, because it fills that content.
            this.build();
            this.setWidth("510px");
        }

        private void build() {

            this.content.withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                    .withMargin(true);

            container = new MVerticalLayout()
                    .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                    .withMargin(false);

            cancelBtn = new MButton("Cancel")
                    .withListener((Button.ClickListener & Serializable) event -> this.close());
            // Registered once here rather than in showExport, which runs again after a failed
            // export.
            exportBtn.withListener((Button.ClickListener & Serializable) this::exportBackups);

            MHorizontalLayout controls = new MHorizontalLayout()
                    .withMargin(false)
                    .add(cancelBtn)
                    .add(exportBtn)
                    .add(downloadBtn);


            // The window opens in the form state.
            this.showExport();

            content.add(container);
            content.add(controls);
        }

        /**
         * Rebuilds the form from scratch with a new combo box each time, which is why the export
         * and callback code read this.comboBox and never a local variable.
         */
        private void showExport() {
            this.container.removeAllComponents();

            this.comboBox = new FComboBox();
            comboBox.setTextInputAllowed(false);
            comboBox.setEmptySelectionAllowed(false);
            comboBox.setItems(Arrays.asList(BackupDownloadOptions.values()));
            comboBox.setItemCaptionGenerator((ItemCaptionGenerator<BackupDownloadOptions> & Serializable)
                                                     BackupDownloadOptions::getCaption);

            // Defaults to LATEST_BACKUPS, and the label starts with the matching text; ALL_BACKUPS
            // must be chosen explicitly.
            comboBox.setValue(BackupDownloadOptions.LATEST_BACKUPS);
            comboBox.setWidth("260px");
            comboBox.addStyleName("margin-bottom");

            MCssLayout label = new MCssLayout(LAYOUT_LATEST_BACKUPS)
                    .withFullWidth()
                    .withStyleName("margin-bottom", "m");

            // Keeps the explanation in step with the chosen option by replacing the label's
            // content.
            comboBox.addValueChangeListener((HasValue.ValueChangeListener<BackupDownloadOptions> & Serializable) event -> {
                if (Objects.equals(comboBox.getValue(), BackupDownloadOptions.ALL_BACKUPS)) {
                    label.removeAllComponents();
                    label.add(LAYOUT_ALL_BACKUPS);
                } else {
                    label.removeAllComponents();
                    label.add(LAYOUT_LATEST_BACKUPS);
                }
            });

            // Re-enables Export after exportBackups disabled it, so a failed export can be
            // retried.
            exportBtn.setEnabled(true);

            downloadBtn.setVisible(false);

            container.add(label);
            container.add(comboBox);
        }

        /**
         * Disables Export and shows a progress bar, then requests the zip asynchronously for the
         * chosen option and account.
         */
        private void exportBackups(Button.ClickEvent event) {
            this.exportBtn.setEnabled(false);
            this.container.removeAllComponents();
            this.container.add(UiUtils.buildIndeterminateProgressBar());

            ListenableFuture<ByteArrayInputStream> future = dravevanApi.getBackupEndpoint()
                    .downloadBackups(BackupDownloadCommand.builder()
                                             .backupDownloadOptions(this.comboBox.getValue())
                                             .accountIdentity(Identity.of(dravevanUser.getAccount().getId()))
                                             .build(), dravevanUser.copy());

            // Both outcomes run through UiUtils.accessUi. Success switches to the download state;
            // failure restores the form and shows the exception's message. The combo box is off
            // screen while the export runs, so its value is the one that was sent.
            future.addCallback(inputStream -> UiUtils.accessUi(getUI(), () -> showDownload(inputStream, this.comboBox.getValue())),
                    (ex) -> UiUtils.accessUi(getUI(), () -> {
                        showExport();
                        UiUtils.showSanitizedNotification("Warning",
                                ex.getMessage(),
                                Notification.Type.WARNING_MESSAGE);

                    }));
        }

        /**
         * Switches to the download state for the finished export stream.
         */
        private void showDownload(ByteArrayInputStream inputStream, BackupDownloadOptions backupDownloadOptions) {
            // The stream source returns the same stream object every time it is called.
            StreamResource.StreamSource streamSource = (StreamResource.StreamSource & Serializable) () -> inputStream;

            StreamResource resource = new StreamResource(streamSource, "allBackups.zip");
            resource.setCacheTime(0);

            // ALL_BACKUPS gives "allBackups.zip"; any other option gives "allLatestBackups.zip",
            // replacing the initial name.
            String filename = Objects.equals(backupDownloadOptions, BackupDownloadOptions.ALL_BACKUPS) ?
                    "allBackups.zip" :
                    "allLatestBackups.zip";

            resource.setFilename(filename);

            // Attaches the resource to the Download button.
            this.setDownloadResource(resource);

            // After a click, Download is disabled and Cancel is relabelled Close.
            downloadBtn.withListener((Button.ClickListener & Serializable) event -> {
                downloadBtn.setEnabled(false);
                cancelBtn.setCaption("Close");
            });
            exportBtn.setVisible(false);
            downloadBtn.setVisible(true);

            this.container.removeAllComponents();
            // The label shows the final filename set above.
            this.container.add(new MLabel("File '" + resource.getFilename() + "' is ready to download"));
        }

        /**
         * Shown on the current UI through UiUtils.showWindow.
         */
        public void show() {
            UiUtils.showWindow(this, UI.getCurrent());
        }

        /**
         * The first call extends downloadBtn with a new FileDownloader; later calls swap the
         * resource, so the button is never extended twice.
         */
        private void setDownloadResource(Resource resource) {
            if (this.fileDownloader == null) {
                this.fileDownloader = new FileDownloader(resource);
                this.fileDownloader.extend(downloadBtn);
            } else {
                this.fileDownloader.setFileDownloadResource(resource);
            }
        }
    }
}
