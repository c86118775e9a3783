/*
 * Shows the devices of one zone in a window as a searchable grid where several rows can be
 * selected, and moves the selected devices to another zone picked in a second window. The
 * constructor stores a copy of the zone and gives the grid a provider that queries the device
 * service, filtered by that zone. It also connects the nested zone picker's choice to
 * editZoneDevices, which sends an asynchronous update. The update's callback returns to the UI to
 * show the result, lower the cached device count, re-enable the grid and refresh. refresh() and
 * refreshSecurity() read the grid and labels that build() creates, so build() has to have run
 * before them.
 */
package net.dravevan.ui.widget.zone;

import com.google.common.collect.Lists;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.device.DeviceEntityDescriptor;
import net.dravevan.data.repository.device.DeviceFilter;
import net.dravevan.data.repository.device.DevicesUpdateRequest;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.device.dto.DevicesUpdateResult;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.ui.notification.MultiDeviceUpdateResultNotification;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.HasModel;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;

import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.ListenableFutureCallback;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MWindow;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class ZoneDevicesWidget extends AbstractWidget
    implements HasModel<ZoneEntity>, Refreshable, EventListener<AbstractDravevanEvent> {

  private static final long serialVersionUID = 1515911213846932693L;

  private final DravevanApi dravevanApi;
  private final DravevanUser dravevanUser;
  /**
   * Hosts this widget. Closing it also closes the zone picker through the listener added in the
   * constructor.
   */
  private final FWindow window = new FWindow();
  private final ZoneSelectWidget zoneSelectWidget;
  private final DeviceEntityProvider entityProvider;
  /**
   * Only id is fetched without search; the other five fields are fetched and searchable. The same
   * descriptor is used for both page queries and counts, so the count compared in refreshSecurity
   * matches what the grid lists.
   */
  private final DeviceEntityDescriptor deviceEntityDescriptor =
      DeviceEntityDescriptor.builder()
          .id(FieldDescriptor.fetch())
          .address(FieldDescriptor.fetchAndSearch())
          .description(FieldDescriptor.fetchAndSearch())
          .vendor(FieldDescriptor.fetchAndSearch())
          .type(FieldDescriptor.fetchAndSearch())
          .model(FieldDescriptor.fetchAndSearch())
          .build();

  /**
   * Holds a copy of the constructor argument. After a move, onSuccess lowers its devices count
   * locally, and the total label reads that count.
   */
  private ZoneEntity zone;
  private GridWidget<DeviceEntity> gridWidget;
  private MLabel totalCount;
  private MLabel selectedCount;

  /**
   * The count that the provider's size() last returned for the grid's search text. refreshSecurity
   * compares a fresh count against it.
   */
  private int devicesCount;

  public ZoneDevicesWidget(
      @NonNull final Role role,
      @NonNull final ZoneEntity zone,
      @NonNull final DravevanApi dravevanApi,
      @NonNull final DravevanUser dravevanUser) {
    super(role);

    // Has to run before the provider is created, because the provider captures this.zone; in the
    // reverse order it would capture null.
    this.setModel(zone);
    this.dravevanApi = dravevanApi;
    this.dravevanUser = dravevanUser;

    this.entityProvider = new DeviceEntityProvider(this.zone);
    // The excluded set holds only this zone, so the picker never offers the zone the devices are
    // already in. "Move" becomes the confirm button caption.
    this.zoneSelectWidget =
        new ZoneSelectWidget(role, dravevanApi, dravevanUser, Collections.singleton(zone), "Move");

    this.window.setHeight("500px");
    this.window.setWidth("900px");
    this.window.setContent(this);

    // The intersection cast with Serializable lets the lambda be serialized with the component.
    // The other listeners in this file use the same pattern.
    this.window.addCloseListener((Window.CloseListener & Serializable) e -> zoneSelectWidget.close());
    // Choosing a zone in the picker starts the move of the currently selected devices.
    this.zoneSelectWidget.setSelectedListener(this::editZoneDevices);
  }

  @Override
  public void build() {
    // Clearing first lets build() run again without adding a second grid.
    this.removeAllComponents();

    this.gridWidget = new GridWidget<>(this.entityProvider);

    this.gridWidget
        .getGrid()
        .addColumn(
            (ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getAddress)
        .setId("address")
        .setCaption("Address");
    this.gridWidget
        .getGrid()
        .addColumn(
            (ValueProvider<DeviceEntity, Object> & Serializable)
                DeviceEntity::getDescription)
        .setId("description")
        .setMaximumWidth(600)
        .setCaption("Description");
    this.gridWidget
        .getGrid()
        .addColumn((ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getVendor)
        .setId("vendor")
        .setCaption("Vendor");
    this.gridWidget
        .getGrid()
        .addColumn((ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getType)
        .setId("type")
        .setCaption("Type");
    this.gridWidget
        .getGrid()
        .addColumn((ValueProvider<DeviceEntity, Object> & Serializable) DeviceEntity::getModel)
        .setId("model")
        .setCaption("Model");

    // Multi-selection lets several devices be moved at once. The listener keeps the selected label
    // in step with each selection change.
    this.gridWidget.withMultiSelectionModel();
    this.gridWidget.withSelectionListener(
        (SelectionListener<DeviceEntity> & Serializable)
            event ->
                selectedCount.setValue(
                    String.format("Selected devices : %s", event.getAllSelectedItems().size())));

    this.totalCount = new MLabel().withWidth("200px");
    this.selectedCount = new MLabel().withWidth("180px");
    this.gridWidget.addHeaderComponent(totalCount);
    this.gridWidget.addHeaderComponent(selectedCount);
    this.gridWidget.addSearchField();
    // The Move button is gated by a MultiCondition. It combines the selection condition with a
    // check that the widget's role is not READ_ONLY.
    this.gridWidget.addHeaderComponent(
        new MButton("Move").withListener((Button.ClickListener & Serializable) event -> zoneSelectWidget.open()),
        new MultiCondition()
            .add(DefinedConditions.SELECTION_POSITIVE)
            .add((ComponentCondition) () -> this.getRole() != Role.READ_ONLY));
    this.gridWidget.setHeightFull();

    this.add(this.gridWidget);
    this.setSizeFull();

    // A new search clears the selection, so rows hidden by the new filter cannot stay selected and
    // be moved unseen.
    gridWidget.getSearchField().addValueChangeListener(
            (HasValue.ValueChangeListener<String> & Serializable) event -> gridWidget.resetSelectionModel());
  }

  public void open() {
    // The window is shown first and refresh() runs after it, so the caption and labels are set on
    // a window that is already displayed.
    UiUtils.showWindow(this.window, UI.getCurrent());
    this.window.focus();

    this.refresh();
  }

  @Override
  public void close() {
    this.window.close();
  }

  @Override
  public void setModel(@NonNull final ZoneEntity zone) {
    // The model may be set once, or again only to an equal zone. With assertions disabled, any
    // zone simply replaces it.
    assert this.zone == null || Objects.equals(this.zone, zone);

    // Stores the result of copy() rather than the argument, so the local count decrement in
    // onSuccess changes that stored object.
    this.zone = zone.copy();
  }

  @Override
  public ZoneEntity getModel() {
    return zone;
  }

  @Override
  public void refresh() {
    this.window.withCaptionAsOneLine("Zone '" + this.zone.getName() + "' devices");

    // The total comes from the zone's cached count, not from the grid's search count. For example,
    // a zone with 10 devices and a search matching 3 still shows 10.
    this.totalCount.setValue(
        String.format("Total devices in zone : %s", this.zone.getDevicesCount()));
    this.selectedCount.setValue(
        String.format("Selected devices : %s", this.gridWidget.getSelectedEntities().size()));

    // May reload the rows if the device count for the current search has changed since the grid
    // last asked for its size.
    this.refreshSecurity();
  }

  @Override
  public void onEvent(AbstractDravevanEvent event) {
    // Reacts only to set changes whose entity class is DeviceEntity, and to device zone changes.
    // All other events are ignored.
    if (event instanceof EntitySetChangeEvent) {
      EntitySetChangeEvent changeEvent = (EntitySetChangeEvent) event;

      if (changeEvent.getEntityClass().equals(DeviceEntity.class)) {
        refreshSecurity();
      }
    } else if (event instanceof DeviceZoneChangedEvent) {
      refreshSecurity();
    }
  }

  private void editZoneDevices(ZoneEntity zone) {
    // The set is captured here, before resetSelectionModel at the end of this method. The
    // callbacks therefore still see the devices that were sent, for example when computing the new
    // count.
    Set<DeviceEntity> devices = gridWidget.getSelectedEntities();

    // The grid is re-enabled in both onSuccess and onFailure.
    gridWidget.setEnabled(false);
    DevicesUpdateRequest updateRequest =
        DevicesUpdateRequest.builder()
            .devices(devices)
            .zoneUpdate(DevicesUpdateRequest.ZoneUpdate.builder().zone(zone).build())
            .build();

    // Takes a copy of the user from the current UI. getDevicesCount instead uses a copy of the
    // user field given to the constructor.
    ListenableFuture<DevicesUpdateResult> future =
        dravevanApi.getDeviceService().updateDevices(updateRequest, DravevanUI.getCurrent().getDravevanUser().copy());

    ListenableFutureCallback<DevicesUpdateResult> callback =
        new ListenableFutureCallback<DevicesUpdateResult>() {
          @Override
          public void onFailure(Throwable ex) {
            // The callbacks can run outside the UI request, so every change to components is made
            // through accessUi on this widget's UI.
            UiUtils.accessUi(
                ZoneDevicesWidget.this.getUI(),
                () -> {
                  UiUtils.showSanitizedNotification(
                      "Warning", ex.getMessage(), Notification.Type.WARNING_MESSAGE);
                  gridWidget.setEnabled(true);
                });
          }

          @Override
          public void onSuccess(DevicesUpdateResult result) {
            UiUtils.accessUi(
                ZoneDevicesWidget.this.getUI(),
                () -> {
                  MultiDeviceUpdateResultNotification.show(result);

                  // Subtracts the size of the requested set, not a number read from the result.
                  // For example, a count of 10 with 3 devices sent becomes 7.
                  ZoneDevicesWidget.this.zone.setDevicesCount(
                      ZoneDevicesWidget.this.zone.getDevicesCount() - devices.size());
                  gridWidget.setEnabled(true);
                  // Updates the caption and labels from the new count. refreshSecurity then
                  // recounts and reloads the rows if the server count changed.
                  refresh();
                });
          }
        };

    // Spring's ListenableFuture calls the callback right away if the future has already completed,
    // so a fast reply is not lost.
    future.addCallback(callback);

    // Clears the selection right after the request is sent. The callbacks keep using the devices
    // set captured above.
    this.gridWidget.resetSelectionModel();
  }

  /**
   * Compares the count cached by the last size() call with a fresh server count for the current
   * search text. On a difference it clears the selection, reloads the rows and closes the picker.
   * For example, a cached 12 against a new 11 triggers a reload. A change that leaves the total
   * the same does not.
   */
  private void refreshSecurity() {
      if (this.devicesCount != this.getDevicesCount(gridWidget.getSearchField().getValue())) {
          this.gridWidget.resetSelectionModel();
          this.gridWidget.refreshRows();
          this.zoneSelectWidget.close();
      }
  }

  /**
   * Counts the devices of this zone that match the search text, with the same descriptor the
   * provider uses. This issues a service call each time it runs.
   */
  private int getDevicesCount(final String searchText) {
      return this.dravevanApi
              .getDeviceServiceV2()
              .countDevices(
                      DeviceFilter.builder()
                              .search(searchText)
                              .reduce(DeviceFilter.Reduce
                                      .builder()
                                      .zoneReduction(
                                              DeviceFilter.ZoneReduction.builder().zone(this.zone).build()
                                      )
                                      .build()
                              )
                              .entityDescriptor(deviceEntityDescriptor)
                              .build(),
                      this.dravevanUser.copy()
              );
  }

  /**
   * Feeds the grid with pages and sizes from the device service, limited to the zone it was given.
   */
  private final class DeviceEntityProvider implements EntityProvider<DeviceEntity> {

    /**
     * The same zone object the widget holds, so the local count change in onSuccess is visible
     * here as well.
     */
    private final ZoneEntity zone;

    public DeviceEntityProvider(final ZoneEntity zone) {
      this.zone = zone;
    }

    @Override
    public List<DeviceEntity> getEntities(String searchText, @NonNull Pageable pageable) {
        // Copies the content of the returned page into a new ArrayList for the grid.
        return Lists.newArrayList(
                ZoneDevicesWidget.this.dravevanApi.getDeviceServiceV2().getDevices(
                        DeviceFilter.builder()
                                .pageable(pageable)
                                .reduce(DeviceFilter.Reduce
                                        .builder()
                                        .zoneReduction(
                                                DeviceFilter.ZoneReduction.builder().zone(zone).build()
                                        )
                                        .build()
                                )
                                .search(searchText)
                                .entityDescriptor(deviceEntityDescriptor)
                                .build(),
                        ZoneDevicesWidget.this.dravevanUser
                )
                .getContent()
        );
    }

    @Override
    public int size(String searchText) {
        // Also caches the count in the outer widget, which gives refreshSecurity its baseline.
        ZoneDevicesWidget.this.devicesCount = ZoneDevicesWidget.this.getDevicesCount(searchText);
        return ZoneDevicesWidget.this.devicesCount;
    }
  }

  /**
   * A small window with a combo box of zones, a Cancel button and a confirm button. It reports the
   * chosen zone through ZoneSelectedListener.
   */
  private static final class ZoneSelectWidget extends AbstractWidget {

    private static final long serialVersionUID = -1707605154074611808L;
    private final MWindow window =
        new FWindow().withCaptionAsOneLine("Move devices to another Zone").withResizable(false);
    private final DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;
    private final String confirmButtonCaption;
    /**
     * Passed to both the list filter and the count filter, so pages and totals leave out the same
     * zones.
     */
    private final Collection<ZoneEntity> excludedZones;
    private ZoneSelectedListener selectedListener;
    private ZoneComboBox zoneComboBox;

    public ZoneSelectWidget(
        @NonNull final Role role,
        @NonNull final DravevanApi dravevanApi,
        @NonNull final DravevanUser dravevanUser,
        @NonNull final Collection<ZoneEntity> excludeZones,
        @NonNull final String confirmButtonCaption) {
      super(role);
      this.dravevanApi = dravevanApi;
      this.dravevanUser = dravevanUser;
      this.confirmButtonCaption = confirmButtonCaption;
      this.excludedZones = excludeZones;

      // Builds itself in the constructor, so its window content and combo box exist before open()
      // or refresh() is first called.
      this.build();
    }

    @Override
    public void build() {
      this.removeAllComponents();

      zoneComboBox =
          new ZoneComboBox(new ZonesProvider(dravevanApi, dravevanUser, excludedZones))
              .withWidthUndefined();
      zoneComboBox.selectFirst();

      // Starts disabled. The value-change listener below enables it whenever the combo box holds a
      // non-null zone.
      final MButton confirmBtn =
          new MButton(this.confirmButtonCaption).withEnabled(false);
      confirmBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // With no listener set, a click does nothing and the window stays open. Otherwise the
            // chosen zone is handed over and the window closes.
            if (Objects.nonNull(this.selectedListener)) {
                this.selectedListener.onSelected(zoneComboBox.getValue());

                this.close();
            }
          });
      this.add(zoneComboBox, Alignment.MIDDLE_CENTER);
      this.add(
          new MHorizontalLayout()
              .add(
                  new MButton("Cancel")
                      .withListener(
                          (Button.ClickListener & Serializable) event -> this.window.close()))
              .add(confirmBtn),
          Alignment.MIDDLE_CENTER);

      this.zoneComboBox.addValueChangeListener(
          (HasValue.ValueChangeListener<ZoneEntity> & Serializable)
              v -> {
                final ZoneEntity zone = v.getValue();
                confirmBtn.setEnabled(Objects.nonNull(zone));
              });

      // Makes this widget the window content, so open() shows the combo box and buttons.
      this.window.setContent(this);
    }

    public void open() {
      UiUtils.showWindow(this.window, UI.getCurrent());

      // Reloads the combo box data on each open, so zones added or removed since the last open
      // appear correctly.
      this.refresh();

      this.window.focus();
    }

    public void refresh() {
      this.zoneComboBox.getDataProvider().refreshAll();
    }

    @Override
    public void close() {
      this.window.close();
    }

    public void setSelectedListener(final ZoneSelectedListener selectedListener) {
      this.selectedListener = selectedListener;
    }

    @FunctionalInterface
    public interface ZoneSelectedListener {

      public void onSelected(@NonNull final ZoneEntity zone);
    }

    /**
     * Lists and counts zones that match the search text, leaving out the excluded zones, for the
     * current user.
     */
    private static class ZonesProvider implements EntityProvider<ZoneEntity> {

      @NonNull private final DravevanApi dravevanApi;
      @NonNull private final DravevanUser dravevanUser;
      @NonNull private final Collection<ZoneEntity> excludeZones;

      @Override
      public List<ZoneEntity> getEntities(String searchText, Pageable pageable) {
        return dravevanApi
            .getZoneService()
            .getZones(
                ZoneFilter.builder()
                    .search(searchText)
                    .pageable(pageable)
                    .excludeZones(excludeZones)
                    .build(),
                dravevanUser);
      }

      @Override
      public int size(String searchText) {
        return (int)
            dravevanApi
                .getZoneService()
                .countZones(
                    ZoneFilter.builder().search(searchText).excludeZones(excludeZones).build(),
                    dravevanUser);
      }

      public ZonesProvider(
          @NonNull DravevanApi dravevanApi,
          @NonNull DravevanUser dravevanUser,
          @NonNull Collection<ZoneEntity> excludeZones) {
        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;
        this.excludeZones = excludeZones;
      }
    }
  }
}
