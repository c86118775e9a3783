/*
 * Renders one zone as a collapsible row that switches between a compact layout and a detailed
 * layout with action buttons, and keeps both in step with the zone model and with core connection
 * events. The constructor wires the edit, delete, access key and debug sub-windows, shows the
 * compact layout, loads metrics and only then registers for events. Connection events for this
 * zone rebuild the zone's proxy state. update() then copies the zone and pushes it to whichever
 * layout is showing and to the sub-windows. Layouts are created lazily and kept, so expand() and
 * collapse() swap cached instances and reload metrics on each switch; destroy() unregisters
 * listeners and closes the windows.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.server.FontAwesome;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan._new.application.zone.domain.NetxmsProxyState;
import net.dravevan._new.application.zone.domain.RemoteCoreProxyState;
import net.dravevan._new.application.zone.domain.ZoneProxyState;
import net.dravevan.business.core.common.connection.CoreConnection;
import net.dravevan.business.core.common.connection.event.AbstractCoreConnectionEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionCloseEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionInvalidEvent;
import net.dravevan.business.core.common.connection.event.CoreConnectionOpenEvent;
import net.dravevan.business.metrics.shared.zone.ZoneMetrics;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.ui.widget.lazy_rows.LazyRow;
import net.dravevan.ui.widget.lazy_rows.RowRemovedCallback;
import net.dravevan.ui.widget.tag.ZoneTagsManagementWindow;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public final class ZoneWidget extends AbstractWidget implements LazyRow<ZoneEntity>, EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 241932969629997524L;

    /**
     * Null until the first build(), which treats null like SIMPLE; afterwards it names the layout
     * that is currently attached.
     */
    private static enum DisplayMode {SIMPLE, DETAILED}

    private final ZoneDeletePopup zoneDeletePopup;
    private final EventListenersRegister eventListenersRegister;
    private final DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;
    private final EditZoneWindow editZoneWindow;
    private final DebugModeWidget debugModeWidget;
    private final AccessKeyWindow accessKeyPopup;

    /**
     * Stays null until Manage tags is clicked; each click replaces it with a new window, so
     * destroy() closes the window stored last.
     */
    private ZoneTagsManagementWindow zoneTagsManagementWindow;

    /**
     * Each layout is built on first use and kept, so switching back reuses the same instance
     * instead of rebuilding it.
     */
    private DetailedLayout detailedLayout;
    private SimpleLayout simpleLayout;

    private DisplayMode displayMode;

    /**
     * Null until setRowRemovedCallback() is called, which is why the delete listener wraps it in
     * an Optional.
     */
    private RowRemovedCallback<ZoneEntity> rowRemovedCallback;

    /**
     * Replaced with a copy on each update(); both inner layouts read it through the outer
     * instance, so a refresh always shows the value stored here.
     */
    private ZoneEntity zone;

    public ZoneWidget(@NonNull Role role,
                      @NonNull ZoneEntity zone,
                      @NonNull EventListenersRegister eventListenersRegister,
                      @NonNull DravevanApi dravevanApi,
                      @NonNull Environment environment,
                      @NonNull DravevanUser dravevanUser) {

        super(role);

        this.zone = zone;
        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;
        this.eventListenersRegister = eventListenersRegister;

        // The debug, access key, edit and delete windows are created before build(), because the
        // detailed layout embeds the access key and delete popups and its buttons open these
        // windows.
        this.debugModeWidget = new DebugModeWidget(this.dravevanApi.getSettingsService(), this.zone, getRole());
        this.debugModeWidget.setWidth("620px");
        this.debugModeWidget.build();

        this.accessKeyPopup = new AccessKeyWindow(this.zone);
        this.accessKeyPopup.refresh();

        this.editZoneWindow = new EditZoneWindow(dravevanApi.getZoneService(), environment, this.dravevanUser);
        // A zone saved in the edit window is fed straight into update(), which refreshes this row.
        this.editZoneWindow.setUpdateListener(this::update);

        this.zoneDeletePopup = new ZoneDeletePopup(dravevanApi.getZoneService(), this.dravevanUser);
        // A completed delete is passed on to the owning list, if one is set, so it can drop the
        // row; with no callback the deletion is not forwarded.
        this.zoneDeletePopup.setDeletedListener(z -> Optional
                .ofNullable(rowRemovedCallback)
                .ifPresent(c -> c.onRemoved(z)));

        withStyleName("zone-widget");
        withResponsive(true);
        withMargin(false);
        withFullWidth();

        // displayMode is still null here, so build() shows the simple layout, which also loads
        // metrics once.
        build();

        updateMetrics();

        // Registered last because onEvent() calls update(), which dereferences the active layout;
        // events arriving before build() would find no layout.
        eventListenersRegister.addEventListener(this);
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        // Because && binds tighter than ||, this accepts every open or invalid event, and a close
        // event only when the connection was not deleted. Example: a close event whose
        // isConnectionDeleted() is true is ignored.
        if (event instanceof CoreConnectionOpenEvent ||
            event instanceof CoreConnectionInvalidEvent ||
            event instanceof CoreConnectionCloseEvent &&
                    !((CoreConnectionCloseEvent) event).isConnectionDeleted()
        ) {
            // All three accepted event types are read through AbstractCoreConnectionEvent, so
            // their connection is fetched the same way.
            AbstractCoreConnectionEvent coreConnectionEvent = (AbstractCoreConnectionEvent) event;
            // Events for other zones are dropped; the zone UUID carried by the connection decides
            // which row reacts.
            if (Objects.equals(zone.getUuid(), coreConnectionEvent.getCoreConnection().getZoneUuid())) {
                // The new proxy state is written into the current zone first, then update() copies
                // that zone so the layouts and sub-windows show it.
                updateZoneProxyState(zone, coreConnectionEvent.getCoreConnection());
                update(zone);
            }
        }
    }

    @Override
    public void build() {
        // Rebuilds the recorded layout; with no mode yet (null) it falls through to the simple
        // layout.
        if (displayMode == DisplayMode.DETAILED) {
            showDetailedLayout();
        } else {
            showSimpleLayout();
        }
    }

    private void showSimpleLayout() {
        // Does nothing when the simple layout is already shown, so repeated collapse clicks
        // neither rebuild nor refetch metrics.
        if (displayMode != DisplayMode.SIMPLE) {
            // Removing the detailed layout detaches it, and its detach() closes and unregisters
            // the devices widget.
            removeAllComponents();

            if (Objects.isNull(simpleLayout)) {
                simpleLayout = new SimpleLayout();
            }

            // Refreshed before attaching so a cached layout shows the zone as it is now, not as it
            // was when last shown.
            simpleLayout.refresh();

            displayMode = DisplayMode.SIMPLE;
            add(simpleLayout);

            // Metrics are fetched again on every switch, since updateMetrics() only feeds the
            // layout that was showing.
            ZoneMetrics metrics = dravevanApi.getZoneService().getMetrics(zone.getUuid(), dravevanUser);
            simpleLayout.updateMetrics(metrics);
        }
    }

    private void showDetailedLayout() {
        // Mirrors showSimpleLayout(); adding the detailed layout triggers its attach(), which
        // registers the devices widget again.
        if (displayMode != DisplayMode.DETAILED) {
            removeAllComponents();

            if (Objects.isNull(detailedLayout)) {
                detailedLayout = new DetailedLayout();
            }

            detailedLayout.refresh();

            displayMode = DisplayMode.DETAILED;
            add(detailedLayout);

            ZoneMetrics metrics = dravevanApi.getZoneService().getMetrics(zone.getUuid(), dravevanUser);
            detailedLayout.updateMetrics(metrics);
        }
    }

    /**
     * Runs through UiUtils.accessUi with this widget's UI and sends fresh metrics only to the
     * layout named by displayMode; the other layout gets new values when it is next shown.
     */
    public void updateMetrics() {
        UiUtils.accessUi(getUI(), () -> {
            ZoneMetrics metrics = dravevanApi.getZoneService().getMetrics(zone.getUuid(), dravevanUser);

            // Any mode other than DETAILED, null included, goes to simpleLayout, which build() in
            // the constructor has already created.
            if (displayMode == DisplayMode.DETAILED) {
                detailedLayout.updateMetrics(metrics);
            } else {
                simpleLayout.updateMetrics(metrics);
            }
        });
    }

    @Override
    public void update(@NonNull ZoneEntity zone) {
        // Stores a copy, so changes the caller later makes to its own object do not reach this row
        // until update() is called again.
        this.zone = zone.copy();
        // Only the visible layout is refreshed; the hidden one is refreshed when it is shown
        // again.
        if (displayMode == DisplayMode.DETAILED) {
            detailedLayout.refresh();
        } else {
            simpleLayout.refresh();
        }

        // The access key popup gets the new model and re-renders, so its content follows the zone.
        accessKeyPopup.setModel(zone);
        accessKeyPopup.refresh();

        debugModeWidget.update(this.zone);
    }

    @Override
    public void destroy() {
        // Unregistered first so no event can call update() on a row that is being torn down.
        eventListenersRegister.removeEventListener(this);

        editZoneWindow.close();
        debugModeWidget.close();
        // The tags window exists only after Manage tags has been clicked at least once.
        if (zoneTagsManagementWindow != null) {
            zoneTagsManagementWindow.close();
        }

        // The detailed layout is the only layout that holds something to release, namely the
        // devices widget and its listener; it may never have been created.
        if (detailedLayout != null) {
            detailedLayout.destroy();
        }
    }

    @Override
    public void setRowRemovedCallback(@NonNull RowRemovedCallback<ZoneEntity> rowRemovedCallback) {
        this.rowRemovedCallback = rowRemovedCallback;
    }

    /**
     * Both delegate to the show methods, which ignore a request for the mode already shown.
     */
    public void expand() {
        showDetailedLayout();
    }

    public void collapse() {
        showSimpleLayout();
    }

    /**
     * Builds a fresh ProxyState from the connection's state and sets it on the given zone,
     * replacing the previous one; fields a branch does not set keep their defaults.
     */
    private void updateZoneProxyState(@NonNull ZoneEntity zone, @NonNull CoreConnection coreConnection) {
        ZoneProxyState state = coreConnection.getProxyState();

        ZoneEntity.ProxyState zoneProxyState = new ZoneEntity.ProxyState();
        // The branch follows the zone's configured proxy type, not the runtime class of the state,
        // so the casts below throw ClassCastException if the connection reports another state
        // class.
        switch (zone.getProxyType()) {
            case EMBEDDED:
                // A built-in core gets no address or port and is always marked connected.
                zoneProxyState.setProxyConnected(true);
                break;
            case REMOTE_CORE:
                RemoteCoreProxyState remoteZoneProxyState = (RemoteCoreProxyState) state;
                zoneProxyState.setProxyAddress(remoteZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(remoteZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(remoteZoneProxyState.isConnected());
                zoneProxyState.setRemoteCoreVersion(remoteZoneProxyState.getRemoteCoreVersion());
                zoneProxyState.setRemoteCoreVersionDifferent(remoteZoneProxyState.isRemoteCoreVersionDifferent());
                break;
            case NETXMS_AGENT:
                NetxmsProxyState netxmsZoneProxyState = (NetxmsProxyState) state;
                zoneProxyState.setProxyAddress(netxmsZoneProxyState.getProxyAddress());
                zoneProxyState.setProxyPort(netxmsZoneProxyState.getProxyPort());
                zoneProxyState.setProxyConnected(netxmsZoneProxyState.isConnected());
                zoneProxyState.setInvalidStateReason(netxmsZoneProxyState.getInvalidStateReason());
                break;
            // A proxy type with no branch here is rejected with an exception instead of leaving
            // the zone without a state.
            default:
                throw new IllegalStateException("proxy type do not exists {}"
                        + zone.getProxyType());
        }
        zone.setProxyState(zoneProxyState);
    }

    /**
     * Clears the container and rebuilds it from the zone's stored ProxyState, so it shows only
     * what updateZoneProxyState() last stored.
     */
    private void refreshCoreStatus(ZoneEntity zone, MCssLayout coreStatus) {
        coreStatus.removeAllComponents();
        coreStatus.add(new MLabel("Core status:").withStyleName("white-space-right"));
        switch (zone.getProxyType()) {
            case EMBEDDED:
                showEmbeddedCoreStatus(coreStatus);
                break;
            case REMOTE_CORE:
                showRemoteCoreStatus(zone, coreStatus);
                break;
            case NETXMS_AGENT:
                showNetxmsProxyStatus(zone, coreStatus);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + zone.getProxyType());
        }
    }

    private void showEmbeddedCoreStatus(MCssLayout coreStatus) {
        coreStatus.add(new Bold("Built-in"));
    }

    /**
     * Online or offline is decided by whether an address is present (null or empty means Offline),
     * not by the connected flag. Example: version v2, address host, port 9000 adds Online, then
     * the spans "| v2" and " | host:9000".
     */
    private void showRemoteCoreStatus(ZoneEntity zone, MCssLayout coreStatus) {
        ZoneEntity.ProxyState proxyState = zone.getProxyState();
        if (StringUtils.isEmpty(proxyState.getProxyAddress())) {
            coreStatus.add(new Bold("Offline").withStyleName("error-status"));
        } else {
            coreStatus.add(new Bold("Online").withStyleName("success-status"))
                    .add(new Span("| " + proxyState.getRemoteCoreVersion()))
                    .add(new Span(" | "
                            + proxyState.getProxyAddress()
                            + ":"
                            + proxyState.getProxyPort()));
        }
    }

    /**
     * A non-null invalid-state reason wins over the connected flag; only with no reason does the
     * flag choose Online or Offline. Example: a reason of timeout with connected true still shows
     * Invalid (timeout).
     */
    private void showNetxmsProxyStatus(ZoneEntity zone, MCssLayout coreStatus) {
        ZoneEntity.ProxyState proxyState = zone.getProxyState();
        if (proxyState.getInvalidStateReason() != null) {
            coreStatus.add(new Bold(" Invalid (" + proxyState.getInvalidStateReason() + ")")
                    .withStyleName("error-status"));
        } else if (proxyState.isProxyConnected()) {
            coreStatus.add(new Bold(" Online")
                    .withStyleName("success-status"))
                    .add(new Span("(" + proxyState.getProxyAddress() + ":" + proxyState.getProxyPort() + ")"));
        } else {
            coreStatus.add(new Bold(" Offline").withStyleName("error-status"));
        }
    }

    /**
     * Returns an empty suffix when the name, number or description already equals default,
     * ignoring case, so the word is not shown twice. Example: a zone named Default gets an empty
     * suffix, one named Main gets (default). Both refresh() methods call it only for zones flagged
     * default.
     */
    private String resolveDefaultZoneIndicator(ZoneEntity zone) {
        String defaultIndicatorName = "default";

        if (StringUtils.equalsIgnoreCase(defaultIndicatorName, zone.getName())
                || StringUtils.equalsIgnoreCase(defaultIndicatorName, zone.getNumber())
                || StringUtils.equalsIgnoreCase(defaultIndicatorName, zone.getDescription())) {
            return "";
        }
        return "(default)";
    }

    /**
     * Compact row with the header, core status, tag and device counts, a load line and an expand
     * arrow.
     */
    private class SimpleLayout extends MCssLayout implements Refreshable {

        private static final long serialVersionUID = -8116143387934814022L;

        private final H3 name = new H3();
        private final H3 defaultZoneIndicator = new H3("");
        private final Bold number = new Bold();
        /**
         * Seeded with the description at construction; refresh() sets it again from the current
         * zone.
         */
        private final MLabel description = new MLabel()
                .withStyleName("description")
                .withValue(ZoneWidget.this.zone.getDescription());

        private final MCssLayout coreStatus = new MCssLayout().withFullWidth();

        private final MLabel devicesInZone = new MLabel();
        private final MLabel tagsApplied = new MLabel();

        private final MLabel loadStatus = new MLabel();

        /**
         * The nested CSS layouts only group components for styling, and the header values are
         * filled by refresh(). The listener lambda is cast to Button.ClickListener & Serializable
         * so the lambda itself is serializable along with the component tree.
         */
        private SimpleLayout() {

            this.withFullWidth();

            // @formatter:off
            this.add(new MCssLayout().withFullWidth()
                    .withResponsive(true)
                        .add(new MCssLayout()
                            .add(new MCssLayout()
                                .add(new MCssLayout()
                                    .add(name)
                                    .add(defaultZoneIndicator)
                                    .add(number)
                                )
                                .add(description)
                            )
                            .add(coreStatus)
                        )
                        .add(new MCssLayout()
                            .add(tagsApplied)
                            .add(devicesInZone)
                        )
                        .add(new MCssLayout()
                            .add(loadStatus)
                        )
            );
            // @formatter:on

            this.add(new MCssLayout()
                    .withUndefinedWidth()
                    .withStyleName("text-center")
                        .add(new MButton()
                            .withStyleName("icon-only", "borderless")
                            .withIcon(FontAwesome.ANGLE_DOWN)
                            .withListener((Button.ClickListener & Serializable) event -> ZoneWidget.this.expand())
                        )
            );
        }

        @Override
        public void refresh() {
            name.withValue(ZoneWidget.this.zone.getName());

            // The indicator text changes only for default zones; otherwise the H3 keeps the text
            // it already holds, which starts as the empty string.
            if (ZoneWidget.this.zone.getDefault()) {
                defaultZoneIndicator.withValue(ZoneWidget.this.resolveDefaultZoneIndicator(ZoneWidget.this.zone));
            }

            number.withValue("(" + ZoneWidget.this.zone.getNumber() + ")");
            description.setValue(ZoneWidget.this.zone.getDescription());
            devicesInZone.setValue("Devices in Zone: " + ZoneWidget.this.zone.getDevicesCount());
            tagsApplied.setValue("Tags applied on Zone: " + ZoneWidget.this.zone.getTagsCount());

            // Core status is rebuilt on each refresh because its components depend on the proxy
            // type.
            ZoneWidget.this.refreshCoreStatus(ZoneWidget.this.zone, coreStatus);
        }

        /**
         * Formats four percentages. Example: discovery 10, backup 0, push 5 and scan 20 give Load:
         * D 10% / B 0% / P 5% / S 20%.
         */
        public void updateMetrics(ZoneMetrics metrics) {
            loadStatus.setValue("Load: D " + metrics.getDiscoveryLoad() + "% / B " + metrics.getBackupLoad() + "% / P " + metrics.getPushLoad() + "% / S " + metrics.getScanLoad() + "%");
        }
    }

    /**
     * Expanded row with the same header plus access key, tag, device, debug, edit and delete
     * actions and a collapse arrow.
     */
    private class DetailedLayout extends MCssLayout implements Refreshable {

        private static final long serialVersionUID = 4446180451401104364L;

        /**
         * Owned by this layout: it is registered for events while the layout is attached and
         * closed on detach.
         */
        private final ZoneDevicesWidget zoneDevicesWidget;

        private final H3 name = new H3();
        private final H3 defaultZoneIndicator = new H3("");
        private final Bold number = new Bold();
        private final MLabel description = new MLabel().withStyleName("description");
        private final MLabel tagsApplied = new MLabel().withWidth("200px");

        private final MCssLayout coreStatus = new MCssLayout().withFullWidth();

        private final MHorizontalLayout accessKeyLayout = new MHorizontalLayout();

        private final MLabel devicesInZone = new MLabel().withWidth("200px");

        private final MLabel loadStatus = new MLabel();

        /**
         * Buttons that change the zone are disabled for READ_ONLY roles, and Delete is also
         * disabled for the default zone; these enabled states are computed once here, not in
         * refresh(). Each Manage tags click builds a new tags window whose zone updates go to
         * update().
         */
        private DetailedLayout() {
            this.zoneDevicesWidget = new ZoneDevicesWidget(
                    getRole(),
                    ZoneWidget.this.zone,
                    ZoneWidget.this.dravevanApi,
                    ZoneWidget.this.dravevanUser
            );
            this.zoneDevicesWidget.build();

            // First registration; attach() removes and re-adds it, so the widget is held only
            // once.
            eventListenersRegister.addEventListener(zoneDevicesWidget);

            this.withFullWidth();

            // @formatter:off
            this.add(new MCssLayout().withFullWidth()
                    .withResponsive(true)
                        .add(new MCssLayout()
                            .add(new MCssLayout()
                                .add(new MCssLayout()
                                    .add(name)
                                    .add(defaultZoneIndicator)
                                    .add(number)
                                )
                                .add(description)
                            )
                            .add(coreStatus)
                            .add(new MCssLayout().withFullWidth()
                                    .add(
                                            accessKeyLayout
                                            .add(new MLabel().withWidth("200px").withContent("Remote core access key"))
                                            .add(new MCssLayout()
                                                .add(accessKeyPopup)
                                                .add(new MButton("Show").withEnabled(getRole() != Role.READ_ONLY)
                                                        .withWidth("138px")
                                                        .withListener((Button.ClickListener & Serializable) event -> ZoneWidget.this.accessKeyPopup.open())
                                            ),
                                            Alignment.MIDDLE_RIGHT
                                        )
                                )
                            )
                        )
                        .add(new MCssLayout()
                            .add(new MHorizontalLayout()
                                .add(tagsApplied)
                                .add(new MButton("Manage tags").withEnabled(getRole() != Role.READ_ONLY)
                                    .withWidth("140px")
                                    .withListener((Button.ClickListener & Serializable) event -> {
                                        zoneTagsManagementWindow = new ZoneTagsManagementWindow(getRole(), ZoneWidget.this.zone, dravevanApi, dravevanUser);
                                        zoneTagsManagementWindow.setZoneUpdateListener(ZoneWidget.this::update);
                                        zoneTagsManagementWindow.build();
                                        zoneTagsManagementWindow.open();
                                    })
                                )
                            )
                            .add(new MHorizontalLayout()
                                    .add(devicesInZone)
                                    .add(new MButton("Show").withWidth("140px")
                                            .withListener((Button.ClickListener & Serializable) event -> zoneDevicesWidget.open())
                                    )
                            )
                        )
                        .add(new MCssLayout()
                            .add(new MCssLayout()
                                    .add(loadStatus)
                            )
                            .add(new MCssLayout()
                                .add(new MHorizontalLayout()
                                    .add(new MButton("Debug mode").withEnabled(getRole() != Role.READ_ONLY)
                                            .withListener((Button.ClickListener & Serializable) event -> debugModeWidget.open()),
                                            Alignment.BOTTOM_CENTER
                                    )
                                    .add(new MCssLayout()
                                            .withUndefinedWidth()
                                            .add(new MButton("Edit zone").withEnabled(getRole() != Role.READ_ONLY)
                                                .withListener((Button.ClickListener & Serializable) event -> editZoneWindow.edit(ZoneWidget.this.zone, event))),
                                            Alignment.BOTTOM_CENTER
                                    )
                                    .add(new MCssLayout()
                                            .add(zoneDeletePopup)
                                            .add(new MButton("Delete zone").withEnabled(getRole() != Role.READ_ONLY && !zone.getDefault())
                                            .withListener((Button.ClickListener & Serializable) event -> zoneDeletePopup.open(ZoneWidget.this.zone))),
                                        Alignment.BOTTOM_CENTER
                                    )
                                )
                            )
                    )
            );
            // @formatter:on

            this.add(new MCssLayout()
                    .withUndefinedWidth()
                    .withStyleName("text-center")
                        .add(new MButton()
                            .withStyleName("icon-only", "borderless")
                            .withIcon(FontAwesome.ANGLE_UP)
                            .withListener((Button.ClickListener & Serializable) event -> ZoneWidget.this.collapse()))
            );
        }

        @Override
        public void refresh() {
            name.withValue(ZoneWidget.this.zone.getName());

            if (ZoneWidget.this.zone.getDefault()) {
                defaultZoneIndicator.withValue(ZoneWidget.this.resolveDefaultZoneIndicator(ZoneWidget.this.zone));
            }

            number.withValue("(" + ZoneWidget.this.zone.getNumber() + ")");
            description.setValue(ZoneWidget.this.zone.getDescription());
            devicesInZone.setValue("Devices in Zone: " + ZoneWidget.this.zone.getDevicesCount());
            tagsApplied.setValue("Tags applied on Zone: " + ZoneWidget.this.zone.getTagsCount());

            // The access key row applies only to remote cores and is hidden for every other proxy
            // type.
            accessKeyLayout.setVisible(zone.getProxyType() == ProxyType.REMOTE_CORE);

            ZoneWidget.this.refreshCoreStatus(ZoneWidget.this.zone, coreStatus);

            // The devices widget receives the current zone copy on each refresh so its view
            // follows the latest model.
            zoneDevicesWidget.setModel(ZoneWidget.this.zone);
            zoneDevicesWidget.refresh();
        }

        /**
         * Same format as the simple layout's load line, so both modes show the load the same way.
         */
        public void updateMetrics(ZoneMetrics metrics) {
            loadStatus.setValue("Load: D " + metrics.getDiscoveryLoad() + "% / B " + metrics.getBackupLoad() + "% / P " + metrics.getPushLoad() + "% / S " + metrics.getScanLoad() + "%");
        }

        /**
         * Closes the devices window and drops its event registration; it runs on every detach and
         * again from ZoneWidget.destroy().
         */
        public void destroy() {
            this.zoneDevicesWidget.close();
            eventListenersRegister.removeEventListener(this.zoneDevicesWidget);
        }

        /**
         * Registers the devices widget again each time the cached layout is shown, since detach()
         * removed it. Any earlier registration is removed first so it is never held twice.
         */
        @Override
        public void attach() {
            super.attach();
            eventListenersRegister.removeEventListener(this.zoneDevicesWidget);
            eventListenersRegister.addEventListener(this.zoneDevicesWidget);
        }

        @Override
        public void detach() {
            // Releases the devices widget before the layout leaves the UI, so a collapsed row does
            // not pass device events on to it.
            destroy();
            super.detach();
        }
    }
}
