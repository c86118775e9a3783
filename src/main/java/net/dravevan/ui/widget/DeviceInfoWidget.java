/*
 * Opens a popup window that shows stored details, bound passwords, backup filters and
 * per-connection credentials for one or more devices. The outer widget is the window's content
 * and, on each open, builds either one info layout or a navigation column plus an info layout. The
 * navigation column, a combo box below 650 pixels of width and a searchable grid otherwise, feeds
 * the selected device to the shared info layout through a callback, which then reloads it from the
 * device service. Both inner layouts subscribe to the shared event register while attached and
 * unsubscribe on detach, reacting to device removals and credential changes.
 */
package net.dravevan.ui.widget;

import com.vaadin.data.HasValue;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordEnabledHighSecurityEvent;
import net.dravevan._new.application.credentials.domain.event.CredentialsUpdatedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.InMemoryGridWidget;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.service.device.dto.info.ConnectionState;
import net.dravevan.service.device.dto.info.Credential;
import net.dravevan.service.device.dto.info.DeviceConnection;
import net.dravevan.service.device.dto.info.DeviceInfo;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.device.DeviceBackupFiltersWindow;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.apache.commons.lang3.StringUtils;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.ConnectorType;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Widget that owns one reusable window and rebuilds its content each time open is called; build
 * does nothing, so content exists only after open.
 */
public class DeviceInfoWidget extends AbstractWidget {

    private static final long serialVersionUID = -6829419535946883329L;

    /**
     * Starting window height in pixels; the width is chosen in open from the number of devices.
     */
    private static final float INITIAL_WINDOW_HEIGHT = 550;
    /**
     * Upper bound in pixels for the multi-device window width, also used as the cap when the
     * browser grows.
     */
    private static final float MAX_WINDOW_WIDTH = 1300;
    /**
     * Pixel width shared by the device grid and its search field so the navigation column lines
     * up.
     */
    private static final float NAVIGATION_MENU_WIDTH = 250f;

    /**
     * Created once per widget; open replaces its content rather than creating a new window.
     */
    private final FWindow window = new FWindow();
    /**
     * Handed to every inner layout so each can subscribe on attach and unsubscribe on detach.
     */
    private final transient EventListenersRegister eventListenersRegister;

    /**
     * Makes this widget the window's content and fixes the window height; widths are set later in
     * open because they depend on how many devices are shown.
     */
    public DeviceInfoWidget(@NonNull Role role, @NonNull EventListenersRegister eventListenersRegister) {
        super(role);

        this.eventListenersRegister = eventListenersRegister;

        this.window.setContent(this);
        this.window.withStyleName("device-info-window");
        this.window.withHeight(INITIAL_WINDOW_HEIGHT, Sizeable.Unit.PIXELS);

        withStyleName("device-info-widget");
        setMargin(false);
        setSizeFull();
    }

    /**
     * Left empty because all content depends on the device collection passed to open.
     */
    @Override
    public void build() {

    }

    /**
     * Rebuilds content for the given devices and shows the window; one device gets a plain info
     * layout, two or more get navigation plus info.
     */
    public void open(@NonNull Collection<DeviceEntity> devices) {
        // Checked only when assertions are enabled; callers are expected to pass at least one
        // device.
        assert !devices.isEmpty() : "Devices collection is empty!";

        // The same window and widget are reused between opens, so earlier layouts and these two
        // style names are cleared before new content is added.
        removeAllComponents();
        removeStyleName("l");
        removeStyleName("s");

        this.window.withCaptionAsOneLine("Device info");

        // With exactly one device no navigation is needed, so a fixed 1050 pixel width is used
        // instead of the maximum.
        if (devices.size() == 1) {
            this.window.setWidth(1050, Sizeable.Unit.PIXELS);

            // The device must be set before refresh, because refresh reads the device's UUID to
            // fetch its info.
            var deviceInfoLayout = new DeviceInfoLayout(getRole(), this.eventListenersRegister);
            deviceInfoLayout.setDevice(devices.iterator().next());
            deviceInfoLayout.refresh();

            this.add(new MCssLayout().withResponsive(true).add(deviceInfoLayout));
        } else {
            this.window.setWidth(MAX_WINDOW_WIDTH, Sizeable.Unit.PIXELS);

            // The navigation layout needs the window itself to listen for its resize and mode
            // changes.
            var multiDeviceInfoLayout = new MultiDeviceInfoLayout(this.getRole(), this.window, this.eventListenersRegister, devices);

            this.add(multiDeviceInfoLayout);
        }

        // Shown first, then focused, so focus applies to a window that is already on the UI.
        UiUtils.showWindow(this.window, UI.getCurrent());
        this.window.focus();
    }

    @Override
    public void close() {
        // Closing the window detaches this content, which lets the inner layouts drop their event
        // listeners.
        this.window.close();
    }

    /**
     * Pairs a device navigation column with one info layout that is re-pointed at whichever device
     * is selected.
     */
    private static class MultiDeviceInfoLayout extends MCssLayout {

        private static final long serialVersionUID = 8101847623024846628L;

        /**
         * A single info layout is reused for all devices; the selection callback only swaps its
         * device and reloads it.
         */
        MultiDeviceInfoLayout(@NonNull Role role, @NonNull Window window, @NonNull EventListenersRegister eventListenersRegister, @NonNull Collection<DeviceEntity> devices) {
            DeviceInfoLayout deviceInfoLayout = new DeviceInfoLayout(role, eventListenersRegister);

            // Callback runs on every navigation selection, including the automatic first selection
            // made during refresh.
            DevicesNavigationLayout navigationLayout = new DevicesNavigationLayout(window, devices, eventListenersRegister, device -> {
                deviceInfoLayout.setDevice(device);
                deviceInfoLayout.refresh();
            });
            // The navigation constructor builds no components; refresh creates the combo box or
            // grid and selects a device, which fills the info layout through the callback.
            navigationLayout.refresh();

            this.add(navigationLayout);
            this.add(deviceInfoLayout);

            withResponsive(true);
            setSizeFull();
        }

        /**
         * Device picker that switches between a combo box and a searchable grid depending on
         * available width, and keeps the selection across those switches.
         */
        private static class DevicesNavigationLayout
                extends MVerticalLayout
                implements Refreshable, EventListener<AbstractDravevanEvent> {

            private static final long serialVersionUID = 4270657899396401558L;

            /**
             * Width in pixels below which the compact combo box mode is used; at 650 or more the
             * grid mode is used.
             */
            private static final int BREAKPOINT = 650;

            private final Window window;
            /**
             * Held as its own list so removals from events do not touch the caller's collection.
             */
            private final Collection<DeviceEntity> devices;
            private final EventListenersRegister eventListenersRegister;
            private final SelectionListener selectionListener;

            /**
             * Null until the first selection; kept across rebuilds so switching display mode keeps
             * the same device selected.
             */
            private DeviceEntity currentSelection;
            /**
             * Current mode; refresh reads it to decide which picker to build.
             */
            private DisplayMode displayMode;
            private InMemoryGridWidget<DeviceEntity> deviceGrid;
            /**
             * Listener handles collected on attach so detach can remove each of them.
             */
            private final List<Registration> windowRegistrations = new ArrayList<>();

            public DevicesNavigationLayout(@NonNull Window window, @NonNull Collection<DeviceEntity> devices, @NonNull EventListenersRegister eventListenersRegister, @NonNull SelectionListener selectionListener) {
                this.window = window;
                this.devices = new ArrayList<>(devices);
                this.eventListenersRegister = eventListenersRegister;
                this.selectionListener = selectionListener;

                // Initial mode from the browser width, for example 640 pixels gives SMALL and 1024
                // gives LARGE.
                this.displayMode = Page.getCurrent().getBrowserWindowWidth() < BREAKPOINT ? DisplayMode.SMALL : DisplayMode.LARGE;

                this.setMargin(false);
            }

            /**
             * Reacts only to removal of device entities; every other event type and operation is
             * ignored.
             */
            @Override
            public void onEvent(AbstractDravevanEvent event) {
                if (event instanceof EntitySetChangeEvent) {
                    var changeEvent = (EntitySetChangeEvent) event;

                    // Both the operation and the entity class must match, so removals of other
                    // entity types leave the list alone.
                    if (changeEvent.getOperation() == EntitySetOperation.REMOVE && Objects.equals(changeEvent.getEntityClass(), DeviceEntity.class)) {
                        var removedDevices = changeEvent.getEntities();

                        // Removed devices are dropped from the device list. The first remaining one
                        // is then selected, so the info layout never keeps showing a deleted device.
                        this.devices.removeAll((Collection<DeviceEntity>) removedDevices);

                        // close info window if no devices left
                        if (this.devices.isEmpty()) {
                            // Nothing left to show, so the whole info window is closed instead of
                            // rebuilding an empty picker.
                            this.window.close();
                        } else {
                            // The list is known to be non-empty here, so next() always returns a
                            // device.
                            this.currentSelection = this.devices.iterator().next();
                            // Rebuilding the picker reselects the stored device, which fires the
                            // selection callback and reloads the info layout.
                            refresh();
                        }
                    }
                }
            }

            /**
             * Listeners are registered on attach rather than in the constructor so that each
             * attach is paired with the removals done in detach.
             */
            @Override
            public void attach() {
                super.attach();

                // Subscribes this layout to the shared register so device removal events reach
                // onEvent.
                eventListenersRegister.addEventListener(this);
                registerWindowResizeHandling();
            }

            /**
             * Removes the event listener and every window and page listener, then clears the list
             * so a later attach does not keep stale handles.
             */
            @Override
            public void detach() {
                this.eventListenersRegister.removeEventListener(this);
                this.windowRegistrations.forEach(Registration::remove);
                this.windowRegistrations.clear();

                super.detach();
            }

            /**
             * Callback to the owner, called with a non-null device each time the user or a rebuild
             * selects one.
             */
            @FunctionalInterface
            public interface SelectionListener {
                void onSelect(@NonNull DeviceEntity device);
            }

            /**
             * Rebuilds only when the width crosses the breakpoint; for example going from 700 to
             * 600 switches to SMALL, while 700 to 680 changes nothing.
             */
            public void onWindowWidthChanged(float width) {
                if (width < BREAKPOINT && this.displayMode != DisplayMode.SMALL) {
                    this.displayMode = DisplayMode.SMALL;
                    refresh();
                } else if (width >= BREAKPOINT && this.displayMode != DisplayMode.LARGE) {
                    this.displayMode = DisplayMode.LARGE;
                    refresh();
                }
            }

            /**
             * Discards the current picker and builds the one for the current mode, then sizes this
             * layout to match.
             */
            @Override
            public void refresh() {
                removeAllComponents();

                if (this.displayMode == DisplayMode.SMALL) {
                    add(buildComboBox());
                    add(new MCssLayout().withStyleName("separator"));
                    // In compact mode the column spans the full width with natural height; in grid
                    // mode it takes full height with natural width as a side column.
                    setHeightUndefined();
                    withFullWidth();
                } else {
                    add(buildGrid());
                    withFullHeight();
                    withUndefinedWidth();
                }
            }

            /**
             * Builds a text-searchable combo box over the device list, captioned by address, that
             * reports selections to the owner.
             */
            private Component buildComboBox() {
                ComboBox<DeviceEntity> comboBox = new FComboBox<>("Devices");
                comboBox.setTextInputAllowed(true);
                comboBox.setItems(devices);
                comboBox.setItemCaptionGenerator((ItemCaptionGenerator<DeviceEntity>) DeviceEntity::getAddress);
                // The value becomes null when the box is cleared; that case is skipped so the
                // owner never gets a null device.
                comboBox.addValueChangeListener((HasValue.ValueChangeListener<DeviceEntity>) event -> {
                    DeviceEntity device = event.getValue();
                    if (device == null) {
                        return;
                    }

                    // The owner is notified before the selection is stored, so a later rebuild
                    // restores this device.
                    selectionListener.onSelect(device);

                    currentSelection = device;
                }); // delegate OnValueChange event
                // Setting a value on the new box fires the listener above, so the info layout
                // loads that device immediately.
                comboBox.setValue(Objects.nonNull(currentSelection) ? currentSelection : devices.iterator().next()); // restore previous selection, otherwise select first device

                return new MFormLayout()
                        .withMargin(false)
                        .with(comboBox);
            }

            /**
             * A new grid is created on each rebuild and the field is replaced, so older grid
             * instances are no longer referenced here.
             */
            private Component buildGrid() {
                this.deviceGrid = new InMemoryGridWidget<>();

                // Single address column; its id lets the grid refer to it.
                Grid.Column<DeviceEntity, String> deviceAddressColumn = this.deviceGrid.getGrid().addColumn(DeviceEntity::getAddress);
                deviceAddressColumn.setId("address");
                deviceAddressColumn.setCaption("Address");

                deviceGrid.addEntities(devices);
                deviceGrid.withSingleSelectionModel();
                // Only the first selected item is used; an empty selection, such as after
                // deselecting, is ignored.
                deviceGrid.withSelectionListener((com.vaadin.event.selection.SelectionListener<DeviceEntity>) event -> {
                    Optional<DeviceEntity> firstSelectedItem = event.getFirstSelectedItem();
                    firstSelectedItem.ifPresent(device -> {
                        selectionListener.onSelect(device);
                        currentSelection = device;
                    });
                });

                // set selected entity which was before selected, otherwise select first one
                deviceGrid.selectEntity(Objects.nonNull(this.currentSelection) ? this.currentSelection : devices.iterator().next());
                // Same width as the search field so both share the navigation column's width.
                deviceGrid.setWidth(NAVIGATION_MENU_WIDTH, Sizeable.Unit.PIXELS);
                deviceGrid.setHeightFull();

                deviceGrid.setSearchPredicate((deviceEntity, searchText) -> {
                    if (StringUtils.isNotBlank(searchText)) {
                        return StringUtils.containsIgnoreCase(deviceEntity.getAddress(), searchText.trim());
                    } else {
                        return true;
                    }
                });

                // Every change of the text reruns the grid's search with the predicate set above.
                MTextField searchField = new MTextField().
                        withPlaceholder("Search...")
                        .withStyleName("inline-icon")
                        .withIcon(VaadinIcons.SEARCH)
                        .withWidth(NAVIGATION_MENU_WIDTH, Sizeable.Unit.PIXELS)
                        .withValueChangeListener((HasValue.ValueChangeListener<String>) event ->
                                deviceGrid.search(event.getValue()));

                MVerticalLayout layout = new MVerticalLayout()
                        .withMargin(false)
                        .withFullHeight();
                layout.add(searchField);
                // Expand ratio 1 lets the grid take all height left under the search field.
                layout.add(this.deviceGrid, 1);

                return layout;
            }

            /**
             * Registers three listeners, on window resize, window mode change and browser resize,
             * and keeps each handle for detach.
             */
            private void registerWindowResizeHandling() {
                // A user resize of the window passes its new width to the breakpoint check.
                this.windowRegistrations.add(this.window.addResizeListener((Window.ResizeListener) e -> onWindowWidthChanged(e.getWindow().getWidth())));

                // After leaving or entering maximized mode the relevant width changes, so the
                // breakpoint check is rerun.
                this.windowRegistrations.add(this.window.addWindowModeChangeListener((Window.WindowModeChangeListener) event -> {
                    if (event.getWindowMode() == WindowMode.NORMAL) {
                        // In normal mode the window's own width decides the display mode.
                        onWindowWidthChanged(this.window.getWidth());

                        // reposition screen
                        this.window.center();
                    } else {
                        // When not normal the window fills the page, so the browser width is the
                        // one that matters.
                        onWindowWidthChanged(Page.getCurrent().getBrowserWindowWidth());
                    }
                }));

                // The browser resize listener is added to the current Page when the layout is
                // attached.
                this.windowRegistrations.add(Page.getCurrent().addBrowserWindowResizeListener((Page.BrowserWindowResizeListener) this::onBrowserWindowResized));
            }

            /**
             * Keeps the window centered, inside the browser and at most the maximum width, and
             * maximizes it on narrow browsers.
             */
            private void onBrowserWindowResized(Page.BrowserWindowResizeEvent browser) {
                this.window.center();

                // window crossed boundary, update display mode
                if (displayMode == DisplayMode.LARGE && browser.getWidth() < BREAKPOINT) {
                    // Passing the browser width switches to SMALL, since it is below the
                    // breakpoint.
                    onWindowWidthChanged(browser.getWidth());
                }

                if (displayMode == DisplayMode.SMALL && browser.getWidth() >= BREAKPOINT) {
                    // Passing the browser width switches back to LARGE.
                    onWindowWidthChanged(browser.getWidth());
                }

                // browser window size is less than information layout window, update information layout window size
                if (browser.getWidth() < this.window.getWidth()) {
                    // For example a 1000 pixel browser with a 1300 pixel window shrinks the window
                    // to 1000.
                    this.window.setWidth(browser.getWidth(), Sizeable.Unit.PIXELS);
                    this.window.center();
                }

                // browser window size is greater than information layout window, expand information layout window
                if (browser.getWidth() > this.window.getWidth()) {
                    // Grows to the browser width capped at 1300: a 1500 pixel browser gives 1300,
                    // an 1100 pixel browser gives 1100.
                    this.window.setWidth(browser.getWidth() < MAX_WINDOW_WIDTH ? browser.getWidth() : MAX_WINDOW_WIDTH, Sizeable.Unit.PIXELS);
                    this.window.center();
                }

                // on small screens maximize window to have bigger workspace
                if (browser.getWidth() < BREAKPOINT && window.getWindowMode() == WindowMode.NORMAL) {
                    // For example at a 600 pixel browser a normal window becomes maximized.
                    this.window.setWindowMode(WindowMode.MAXIMIZED);
                }

                // on big screens disable maximized mode
                if (browser.getWidth() >= BREAKPOINT && this.window.getWindowMode() == WindowMode.MAXIMIZED) {
                    // Returns a maximized window to normal once the browser is at least 650 pixels
                    // wide.
                    this.window.setWindowMode(WindowMode.NORMAL);
                }
            }

            /**
             * SMALL builds the combo box picker and LARGE builds the grid picker.
             */
            private enum DisplayMode {
                SMALL, LARGE
            }
        }
    }

    /**
     * Shows one device's stored settings and connection results; the structure is built once and
     * refresh fills it from a fresh service call.
     */
    private static class DeviceInfoLayout extends MCssLayout implements Refreshable, EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = -5010825101485773318L;

        /**
         * Fixed width for each "Bound" label so the Show buttons in the three password rows line
         * up.
         */
        private static final String BOUND_LABEL_WIDTH = "75px";

        private final Role role;
        /**
         * Looked up once when the layout is created and reused by every refresh.
         */
        private final DravevanApi dravevanApi = DravevanUI.getCurrent().getDravevanApi();
        private final transient EventListenersRegister eventListenerRegister;

        // basic information components

        private final MLabel addedOnLabel = new MLabel().withCaption("Added on");
        private final MLabel addressLabel = new MLabel().withCaption("Address");
        private final MLabel descriptionLabel = new MLabel().withCaption("Description")
                .withStyleName("white-space-break");
        private final MLabel ownerLabel = new MLabel().withCaption("Owner");
        private final MLabel scheduleLabel = new MLabel().withCaption("Schedule");
        /**
         * Each of these rows has a fixed height with bottom-left alignment so a label and a Show
         * button sit on one baseline; refresh replaces their children.
         */
        private final MHorizontalLayout credentialsLayout = new MHorizontalLayout()
                .withHeight("27px")
                .withDefaultComponentAlignment(Alignment.BOTTOM_LEFT)
                .withCaption("Credentials");
        private final MHorizontalLayout enablePasswordLayout = new MHorizontalLayout()
                .withHeight("27px")
                .withDefaultComponentAlignment(Alignment.BOTTOM_LEFT)
                .withCaption("Enable password");
        private final MHorizontalLayout configurePasswordLayout = new MHorizontalLayout()
                .withHeight("27px")
                .withDefaultComponentAlignment(Alignment.BOTTOM_LEFT)
                .withCaption("Configure password");
        private final MHorizontalLayout backupFiltersLayout = new MHorizontalLayout()
                .withHeight("27px")
                .withDefaultComponentAlignment(Alignment.BOTTOM_LEFT)
                .withCaption("Backup data filters");

        // end of basic information components

        private final MLabel lastSuccessfulBackupLabel = new MLabel()
                .withCaption("Last successful backup")
                .withStyleName("white-space-break");
        private final MVerticalLayout connectionsLayout = new MVerticalLayout()
                .withMargin(false)
                .withUndefinedWidth();

        /**
         * One window reused by every connection's credentials Show button; refresh and detach
         * close it.
         */
        private final CredentialsWindow credentialsWindow = new CredentialsWindow();
        /**
         * Must be set before refresh, which uses its UUID.
         */
        private DeviceEntity device;
        /**
         * Snapshot from the last refresh; event checks and the Show button listeners read it.
         */
        private DeviceInfo deviceInfo;

        /**
         * Builds two sections split by a separator: stored settings, then connection results;
         * values stay empty until refresh.
         */
        DeviceInfoLayout(@NonNull Role role, @NonNull EventListenersRegister eventListenerRegister) {
            this.role = role;
            this.eventListenerRegister = eventListenerRegister;

            this.withFullWidth();
            this.withResponsive(true);

            this.add(new MCssLayout()
                    .add(new MVerticalLayout()
                            .withMargin(false)
                            .add(new Bold("Basic device information and it's current configuration")
                                    .withStyleName("text-center")
                                    .withStyleName("white-space-break"))
                            .add(new MFormLayout()
                                    .withMargin(false)
                                    .withFullWidth()
                                    .with(this.addressLabel)
                                    .with(this.descriptionLabel)
                                    .with(this.ownerLabel)
                                    .with(this.scheduleLabel))
                            .add(new MFormLayout()
                                    .withMargin(false)
                                    .withUndefinedWidth()
                                    .with(this.credentialsLayout)
                                    .with(this.enablePasswordLayout)
                                    .with(this.configurePasswordLayout))
                            .add(new MFormLayout()
                                    .withMargin(false)
                                    .withUndefinedWidth()
                                    .with(this.backupFiltersLayout))
                    )
            );

            this.add(new MCssLayout().withStyleName("separator"));

            this.add(new MCssLayout()
                    .add(new MVerticalLayout()
                            .withMargin(false)
                            .add(new Bold("Device connection information and job results")
                                    .withStyleName("text-center")
                                    .withStyleName("white-space-break"))
                            .add(new MFormLayout()
                                    .withMargin(false)
                                    .withUndefinedWidth()
                                    .with(this.lastSuccessfulBackupLabel))
                            .add(this.connectionsLayout))
            );
        }

        /**
         * Subscribes to the shared register while attached so credential changes can trigger a
         * reload.
         */
        @Override
        public void attach() {
            super.attach();

            this.eventListenerRegister.addEventListener(this);
        }

        /**
         * Closes the credentials window first so it does not outlive this layout, then
         * unsubscribes.
         */
        @Override
        public void detach() {
            this.credentialsWindow.close();

            this.eventListenerRegister.removeEventListener(this);

            super.detach();
        }

        /**
         * Only stores the device; nothing is loaded until refresh is called.
         */
        void setDevice(@NonNull DeviceEntity device) {
            this.device = device;
        }

        /**
         * Reloads only when the event concerns credentials or a password bound to the shown
         * device; credential updates count only when security is enabled.
         */
        @Override
        public void onEvent(AbstractDravevanEvent event) {
            if (event instanceof CredentialsUpdatedEvent) {
                CredentialsUpdatedEvent credentialsUpdatedEvent = (CredentialsUpdatedEvent) event;

                if (credentialsUpdatedEvent.isSecurityEnabled()) {
                    if (this.deviceInfo.containsDeviceCredentials(credentialsUpdatedEvent.getCredentialId())) {
                        refresh();
                    }
                }
            } else if (event instanceof CliModeChangePasswordEnabledHighSecurityEvent) {
                CliModeChangePasswordEnabledHighSecurityEvent highSecurityEvent = (CliModeChangePasswordEnabledHighSecurityEvent) event;

                if (this.deviceInfo.containsCliModeChangePassword(highSecurityEvent.getId())) {
                    refresh();
                }
            }
        }

        @Override
        public void refresh() {
            // Fetches all values in one call; every row below is rebuilt from this snapshot.
            this.deviceInfo = this.dravevanApi.getDeviceServiceV2().getDeviceInfo(this.device.getUuid());
            // Closed so it cannot keep showing credentials from the previous snapshot or device.
            this.credentialsWindow.close();

            this.addedOnLabel.setValue(TimeUtils.epochSecondsToDateTimeString(this.deviceInfo.getCreateTime(), AbstractUI.getTimezoneOffset()));
            this.addressLabel.setValue(this.deviceInfo.getAddress());
            this.descriptionLabel.setValue(this.deviceInfo.getDescription());
            this.ownerLabel.setValue(this.deviceInfo.getOwner());
            this.scheduleLabel.setValue(this.deviceInfo.getSchedule());

            // bound credentials
            this.credentialsLayout.removeAllComponents();
            // No bound credentials shows "Discovery" and no Show button.
            if (this.deviceInfo.getBoundCredentials() == null) {
                this.credentialsLayout.add(new MLabel("Discovery"));
            } else {
                ShowDeviceCredentialPopup showCredentialPopup = new ShowDeviceCredentialPopup();

                // The popup component is added next to its button; the button is disabled for
                // read-only roles and the popup is filled from the snapshot at click time.
                this.credentialsLayout.add(
                        new MLabel("Bound").withWidth(BOUND_LABEL_WIDTH),
                        new MButton("Show")
                                .withEnabled(role != Role.READ_ONLY)
                                .withListener(event -> showCredentialPopup.show(
                                        ShowDeviceCredentialPopup.DeviceCredentialBean.builder()
                                                .username(this.deviceInfo.getBoundCredentials().getUsername())
                                                .password(this.deviceInfo.getBoundCredentials().getPassword())
                                                .sshKey(this.deviceInfo.getBoundCredentials().getSshKey())
                                                .highSecurityMode(this.deviceInfo.getBoundCredentials().isSecured())
                                                .type(this.deviceInfo.getBoundCredentials().getCredentialsType().toString())
                                                .build()
                                )),
                        showCredentialPopup
                );
            }

            // enable password
            this.enablePasswordLayout.removeAllComponents();
            // Same pattern as the credentials row: "Discovery" when nothing is bound, otherwise a
            // label, a Show button and its popup.
            if (this.deviceInfo.getBoundEnablePassword() == null) {
                this.enablePasswordLayout.add(new MLabel("Discovery"));
            } else {
                ShowCliModeChangePasswordPopup showPasswordPopup = new ShowCliModeChangePasswordPopup();

                this.enablePasswordLayout.add(
                        new MLabel("Bound").withWidth(BOUND_LABEL_WIDTH)
                );

                // The popup gets the row title and the bound password's value and high security
                // flag.
                this.enablePasswordLayout.add(
                        new MButton("Show")
                                .withEnabled(role != Role.READ_ONLY)
                                .withListener(event -> showPasswordPopup.show(
                                        "Enable password",
                                        ShowCliModeChangePasswordPopup.CliModeChangePasswordBean.builder()
                                                .password(this.deviceInfo.getBoundEnablePassword().getPassword())
                                                .highSecurityMode(this.deviceInfo.getBoundEnablePassword().isHighSecurityMode())
                                                .build()
                                )),
                        showPasswordPopup
                );
            }

            // configure password
            this.configurePasswordLayout.removeAllComponents();
            // Same pattern again for the configure password, using its own popup instance.
            if (this.deviceInfo.getBoundConfigurePassword() == null) {
                this.configurePasswordLayout.add(new MLabel("Discovery"));
            } else {
                ShowCliModeChangePasswordPopup showPasswordPopup = new ShowCliModeChangePasswordPopup();

                this.configurePasswordLayout.add(
                        new MLabel("Bound").withWidth(BOUND_LABEL_WIDTH)
                );

                // Read-only roles get a disabled button, as in the other rows.
                this.configurePasswordLayout.add(
                        new MButton("Show")
                                .withEnabled(role != Role.READ_ONLY)
                                .withListener(event -> showPasswordPopup.show(
                                        "Configure password",
                                        ShowCliModeChangePasswordPopup.CliModeChangePasswordBean.builder()
                                                .password(this.deviceInfo.getBoundConfigurePassword().getPassword())
                                                .highSecurityMode(this.deviceInfo.getBoundConfigurePassword().isHighSecurityMode())
                                                .build()
                                )),
                        showPasswordPopup
                );
            }

            // backup filters
            DeviceBackupFiltersWindow backupFiltersWindow = new DeviceBackupFiltersWindow(deviceInfo.getAddress(), this.deviceInfo.getDeviceId(), this.eventListenerRegister);
            // A new filters window is made on every refresh for the current address and device id,
            // before the row is cleared and refilled.
            this.backupFiltersLayout.removeAllComponents();
            // Unlike the password rows, this button is not disabled for read-only roles.
            this.backupFiltersLayout.add(
                    new MButton("Show")
                            .withListener((Button.ClickListener) event -> backupFiltersWindow.show())
            );


            // A value of zero or less is shown as "Never"; positive values are epoch seconds shown
            // with the UI's timezone offset.
            String lastSuccessfulBackup = this.deviceInfo.getLastSuccessfulBackup() > 0 ?
                    TimeUtils.epochSecondsToDateTimeString(this.deviceInfo.getLastSuccessfulBackup(), AbstractUI.getTimezoneOffset()) : "Never";
            this.lastSuccessfulBackupLabel.setValue(lastSuccessfulBackup);

            // Connection rows are rebuilt from scratch, one form per connection in the order
            // returned.
            this.connectionsLayout.removeAllComponents();

            for (DeviceConnection connection : this.deviceInfo.getConnections()) {
                MFormLayout connectionLayout = new MFormLayout().withMargin(false);

                this.connectionsLayout.add(connectionLayout);
                // Caption joins the type name and the lowercased word, for example SSH available
                // on port 22 gives "SSH connection" with value "Available on port: 22".
                connectionLayout.with(
                        new MLabel()
                                .withCaption(convertConnectionTypeToI18N(connection.getType()) + " " + "Connection".toLowerCase())
                                .withValue(convertConnectionStateToI18N(connection))
                );

                // Credential and password buttons appear only for available connections; other
                // states show just the status line.
                if (connection.getState() == ConnectionState.AVAILABLE) {
                    // A null or empty credential list gets no button, so the credentials window
                    // never opens empty.
                    if (Objects.nonNull(connection.getCredential()) && !connection.getCredential().isEmpty()) {
                        connectionLayout.with(new MCssLayout()
                                .withCaption(convertConnectionTypeToI18N(connection.getType()) + " " + "Credentials".toLowerCase())
                                .add(new MButton("Show")
                                        .withEnabled(role != Role.READ_ONLY)
                                        .withListener((Button.ClickListener) event -> credentialsWindow.show(connection)))
                        );
                    }

                    // Each password row gets its own popup, filled with auth method, value and
                    // high security flag at click time.
                    if (connection.getEnablePassword() != null) {
                        ShowCliModeChangePasswordPopup showCliModeChangePasswordPopup = new ShowCliModeChangePasswordPopup();

                        connectionLayout.with(new MCssLayout()
                                .withCaption(convertConnectionTypeToI18N(connection.getType()) + " " + "Enable password".toLowerCase())
                                .add(new MButton("Show")
                                        .withEnabled(role != Role.READ_ONLY)
                                        .withListener((Button.ClickListener) event -> showCliModeChangePasswordPopup.show(
                                                "Enable password",
                                                ShowCliModeChangePasswordPopup.CliModeChangePasswordBean.builder()
                                                        .authMethod(connection.getEnablePassword().getAuthMethod())
                                                        .password(connection.getEnablePassword().getPassword())
                                                        .highSecurityMode(connection.getEnablePassword().isHighSecurityMode())
                                                        .build())
                                        ),
                                        showCliModeChangePasswordPopup
                                )
                        );
                    }

                    // Same as the enable password row, but for the configure password.
                    if (connection.getConfigurePassword() != null) {
                        ShowCliModeChangePasswordPopup showCliModeChangePasswordPopup = new ShowCliModeChangePasswordPopup();

                        connectionLayout.with(new MCssLayout()
                                .withCaption(convertConnectionTypeToI18N(connection.getType()) + " " + "Configure password".toLowerCase())
                                .add(new MButton("Show")
                                        .withEnabled(role != Role.READ_ONLY)
                                        .withListener((Button.ClickListener)
                                                event -> showCliModeChangePasswordPopup.show(
                                                        "Configure password",
                                                        ShowCliModeChangePasswordPopup.CliModeChangePasswordBean.builder()
                                                                .authMethod(connection.getConfigurePassword().getAuthMethod())
                                                                .password(connection.getConfigurePassword().getPassword())
                                                                .highSecurityMode(connection.getConfigurePassword().isHighSecurityMode())
                                                                .build()
                                                )),
                                        showCliModeChangePasswordPopup
                                )
                        );
                    }
                }
            }
        }

        /**
         * Builds the status text; only AVAILABLE includes the port, and any state not listed
         * throws.
         */
        private String convertConnectionStateToI18N(DeviceConnection connection) {
            switch (connection.getState()) {
                case AVAILABLE:
                    return "Available on port: " + connection.getPort();
                case NOT_AVAILABLE:
                    return "Not available";
                case DISABLED:
                    return "Disabled";
                case NOT_DISCOVERED:
                    return "Not discovered";
                default:
                    throw new IllegalStateException("Unhandled connection state '" + connection + "'");
            }
        }

        /**
         * Maps each connector type to its display name; any type not listed throws.
         */
        private String convertConnectionTypeToI18N(ConnectorType connectorType) {
            switch (connectorType) {
                case SSH:
                    return "SSH";
                case TELNET:
                    return "Telnet";
                case HTTP:
                    return "HTTP";
                case HTTPS:
                    return "HTTPS";
                default:
                    throw new IllegalStateException("Unhandled connector type '" + connectorType + "'");
            }
        }

        /**
         * Inner class so it can reuse the enclosing type-name helper; each show call replaces its
         * content.
         */
        private class CredentialsWindow extends FWindow {

            private static final long serialVersionUID = 7588660811450908695L;

            /**
             * Toggled by the header button and reset on close, so each reopened window starts
             * masked.
             */
            private boolean showAllPasswords = false;

            public CredentialsWindow() {
                this.setWidth("500px");
                this.setHeight("500px");
            }

            /**
             * Rebuilds a username, password and type grid for the connection's credentials and
             * shows this window.
             */
            public void show(@NonNull DeviceConnection connection) {
                String caption = convertConnectionTypeToI18N(connection.getType()) + " " + "Credentials".toLowerCase();

                this.withCaptionAsOneLine(caption);

                // set up credentials grid
                InMemoryGridWidget<Credential> gridWidget = new InMemoryGridWidget<>();

                // A missing username is shown as "-".
                Grid.Column<Credential, String> usernameColumn = gridWidget.getGrid().addColumn(p -> {
                    if (Objects.nonNull(p.getUsername())) {
                        return p.getUsername();
                    } else {
                        return "-";
                    }
                });
                usernameColumn.setId("username");
                usernameColumn.setCaption("Username");

                // Secured passwords stay masked even with all passwords shown; each character
                // becomes "*", so "abc" gives "***", and a missing password shows "-".
                Grid.Column<Credential, String> passwordColumn = gridWidget.getGrid().addColumn(p -> {
                    if (Objects.nonNull(p.getPassword())) {
                        if (showAllPasswords && !p.isSecured()) {
                            return p.getPassword();
                        } else {
                            return Pattern.compile(".").matcher(p.getPassword()).replaceAll("*");
                        }
                    } else {
                        return "-";
                    }
                });
                passwordColumn.setId("password");
                passwordColumn.setCaption("Password");

                // Type text comes from the mapping method below, which throws for unknown types.
                Grid.Column<Credential, String> credentialTypeColumn = gridWidget.getGrid().addColumn(this::addDeviceCredentialTypeColumn);
                credentialTypeColumn.setId("type");
                credentialTypeColumn.setCaption("Type");

                gridWidget.addEntities(connection.getCredential());
                gridWidget.withSingleSelectionModel();

                // Username always matches ignoring case; the password matches case-sensitively and
                // only when passwords are shown and the credential is not secured, since && binds
                // tighter than ||.
                gridWidget.addSearchField((credential, searchText) -> {
                    if (StringUtils.isNotBlank(searchText)) {
                        boolean accept = StringUtils.containsIgnoreCase(credential.getUsername(), searchText.trim());

                        if (showAllPasswords) {
                            accept = accept || StringUtils.contains(credential.getPassword(), searchText.trim()) && !credential.isSecured();
                        }

                        return accept;
                    } else {
                        return true;
                    }
                });

                // The caption itself records the toggle state, so changing either caption string
                // breaks the check below.
                gridWidget.addHeaderComponent(new MButton("Show all passwords")
                        .withWidth("200px")
                        .withListener(event -> {
                            if (event.getButton().getCaption().equals("Show all passwords")) {
                                event.getButton().setCaption("Hide all passwords");
                                this.showAllPasswords = true;
                                // Rows are re-rendered so the password column reflects the new
                                // flag.
                                gridWidget.refreshRows();
                            } else {
                                event.getButton().setCaption("Show all passwords");
                                this.showAllPasswords = false;
                                gridWidget.refreshRows();
                            }
                        }));

                gridWidget.setHeightFull();
                setContent(new MVerticalLayout()
                        .withFullWidth()
                        .withFullHeight()
                        .add(gridWidget)
                );

                UiUtils.showWindow(this, UI.getCurrent());
                focus();
            }

            /**
             * Resets the flag after closing so the next show starts masked.
             */
            @Override
            public void close() {
                super.close();

                this.showAllPasswords = false;
            }

            /**
             * Turns the credential type into its grid label; a type not listed throws
             * UnsupportedOperationException.
             */
            private String addDeviceCredentialTypeColumn(Credential deviceCredential) {
                String type = "";

                switch (deviceCredential.getCredentialsType()) {
                    case USERNAME_PASSWORD:
                        type = "Username + password";
                        break;
                    case USERNAME_SSH:
                        type = "Username + SSH key";
                        break;
                    case PASSWORD_ONLY:
                        type = "Password only";
                        break;
                    case USERNAME_ONLY:
                        type = "Username only";
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported operation for value: " + deviceCredential.getCredentialsType());
                }

                return type;
            }
        }
    }
}
