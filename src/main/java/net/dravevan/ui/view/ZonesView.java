/*
 * Shows the zones as a lazily loaded list of rows, ten per page, under a header with an add
 * button, a search field and expand/collapse buttons. buildUi rebuilds the whole view on each
 * enter and wires a data provider that writes the requested page into the shared filter before
 * asking the zone service for zones. That one filter object is also changed by the header's search
 * field and read by refreshSecurity, so the search text and the loaded page range carry across all
 * three. Zone events reload the list, and tag, device-zone and ownership events reconcile the
 * shown rows against a fresh query. A scheduled task pushes metric updates into every loaded row
 * every three seconds.
 */
package net.dravevan.ui.view;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ExternalResource;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.application.zone.domain.event.ZoneCreatedEvent;
import net.dravevan._new.application.zone.domain.event.ZoneRemovedEvent;
import net.dravevan._new.application.zone.domain.event.ZoneUpdatedEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.service.zone.event.AbstractZoneEvent;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.lazy_rows.LazyRow;
import net.dravevan.ui.widget.lazy_rows.LazyRowsWidget;
import net.dravevan.ui.widget.zone.AddZonePopup;
import net.dravevan.ui.widget.zone.ZoneWidget;
import net.dravevan.ui.widget.zone.ZoneWidgetFactory;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.scheduling.annotation.Scheduled;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@SpringView(name = ZonesView.VIEW)
public class ZonesView extends AbstractApplicationView {

   private static final Logger log = LoggerFactory.getLogger(ZonesView.class);
   private static final long serialVersionUID = 5280680233107170209L;

   /**
    * Navigation name, used both by the SpringView annotation and by getViewName.
    */
   public static final String VIEW = "menu/zones";

   private final DocumentationProperties documentationProperties;

   /**
    * Shared, mutable query state: the data provider sets its pageable, the header sets its search
    * text, and refreshSecurity reads both back.
    */
   private final ZoneFilter filter = ZoneFilter.builder()
           .includeDevicesCount(true)
           .includeTagsCount(true)
           .build();

   /**
    * Null until the first buildUi, which is why updateMetrics and unregisterEventListener check it
    * first.
    */
   private LazyRowsWidget<ZoneEntity, AbstractZoneEvent> lazyRowsWidget;
   private Header header;

   @Override
   public String getViewName() {
      return VIEW;
   }

   @Override
   public void enter(ViewChangeListener.ViewChangeEvent event) {
      super.enter(event);
      // Runs on every navigation into the view, so re-entering discards the old list and header
      // and builds new ones.
      buildUi(getRole());
   }

   @SuppressWarnings("serial")
   @Override
   protected void buildUi(Role role) {
      setSizeFull();
      removeAllComponents();
      withStyleName("zones-view");

      // The previous list widget is unregistered before being replaced, so the discarded instance
      // stops receiving events.
      unregisterEventListener();

      // Each page request first stores its pageable in the shared filter, so after loading page 2
      // the filter remembers how far the list has scrolled.
      LazyRowsWidget.DataProvider<ZoneEntity> dataProvider = (pageable) -> {
         filter.setPageable(pageable);
         return getDravevanApi().getZoneService().getZones(filter, getUser());
      };

      // The widget gets a supplier rather than a factory instance, so it can create the
      // ZoneWidgetFactory itself when it needs one.
      lazyRowsWidget = new LazyRowsWidget<>(getRole(), dataProvider, () -> new ZoneWidgetFactory(
              getRole(),
              getEventListenersRegister(),
              getDravevanApi(),
              getUser(),
              getEnvironment()
      ), LazyRowsWidget.Configuration.builder().pageSize(10).build());

      AddZonePopup addZonePopup = new AddZonePopup(getDravevanApi().getZoneService(), getEnvironment(),
              getUser());
      // A zone created through the popup is appended as a row directly, without reloading the
      // list.
      addZonePopup.setZoneCreatedListener(zone -> lazyRowsWidget.addRow(zone));

      header = new Header(role, documentationProperties, addZonePopup, filter, lazyRowsWidget);

      // An empty list is told apart from an account with no zones: with zero rows but, say, 4
      // zones in total (for example, a search that matches nothing), the button is disabled and
      // the popup closed; with 0 zones in total it is enabled.
      lazyRowsWidget.setRowsCountChangeListener((rowsCount) -> {
         if (rowsCount == 0) {
            long totalZonesCount = getDravevanApi().getZoneService().totalZonesCount(getUser().copy());
            header.enableAddZoneButton(totalZonesCount == 0);
         } else {
            header.enableAddZoneButton(true);
         }
      });

      // The header is added before the list so it stays above the rows.
      add(header);
      add(lazyRowsWidget, 1);
      // Registered only after the new widget is built, pairing with the unregister call at the top
      // of this method.
      addEventListener(lazyRowsWidget);

      // Loads the first rows through the data provider above.
      lazyRowsWidget.refresh();
   }

   @Override
   public void onEvent(AbstractBaseEvent<DravevanUser> event) {
      super.onEvent(event);

      // This is the AbstractZoneEvent from the new application package, not the imported service
      // one; any of its subtypes reloads the list and may show a notification.
      if (event instanceof net.dravevan._new.application.zone.domain.event.AbstractZoneEvent) {
         lazyRowsWidget.refresh();
         showUINotification(event);
      } else if (event instanceof ZoneTagsChangedEvent
              || event instanceof DeviceTagsChangedEvent
              || event instanceof DeviceZoneChangedEvent
              || event instanceof TagRemovedEvent) {
         // tag and device-zone changes can change which zones are visible, so re-check the accessible zones
         refreshSecurity();
      } else if (event instanceof AccountTagsChangedEvent
              && ((AccountTagsChangedEvent) event).isIn(getAccount().getId())
              || event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(getAccount())) {
         // Account tag and device owner changes only matter when they involve the current account;
         // others are ignored.
         refreshSecurity();
      } else if (event instanceof EntitySetChangeEvent) {
         EntitySetChangeEvent esce = (EntitySetChangeEvent) event;

         // Only device additions and removals reload the list; other entity classes and other
         // operations are ignored.
         if (esce.getEntityClass().equals(DeviceEntity.class)) {
            if (esce.getOperation().equals(EntitySetOperation.ADD)
                    || esce.getOperation().equals(EntitySetOperation.REMOVE)) {
               lazyRowsWidget.refresh();
            }
         }
      }
   }

   /**
    * Brings the shown rows in line with what the user can currently access, without reloading from
    * scratch. The page range becomes one page from zero up to the end of the last loaded page: a
    * stored pageable with offset 20 and size 10 becomes page 0 with size 30, covering rows 0 to
    * 29. With no pageable stored yet, null is passed.
    */
   private void refreshSecurity() {
      // A fresh filter with the list's search text, spanning the pages loaded so far, so only the
      // zones the list would show are compared.
      List<ZoneEntity> accessibleZones = getDravevanApi().getZoneService()
                                                       .getZones(
                                                               ZoneFilter.builder()
                                                                         .search(filter.getSearch().orElse(null))
                                                                         .pageable(filter.getPageable()
                                                                                         .map(page -> PageRequest.of(0, (int) page.getOffset() + page.getPageSize(), page.getSort()))
                                                                                         .orElse(null))
                                                                         .includeDevicesCount(true)
                                                                         .includeTagsCount(true)
                                                                         .build(),
                                                               getUser().copy()
                                                       );

      // The zones the list holds at this moment, compared against the fresh query result.
      Collection<ZoneEntity> currentVisibleZones = lazyRowsWidget.getEntities();

      // Adding the accessible zones that are not shown yet; matching relies on ZoneEntity
      // equality.
      accessibleZones.stream()
                     .filter(zone -> !currentVisibleZones.contains(zone))
                     .forEach(zone -> lazyRowsWidget.addRow(zone));

      // Removing the shown zones that the fresh query no longer returns.
      currentVisibleZones.stream()
                         .filter(zone -> !accessibleZones.contains(zone))
                         .forEach(zone -> lazyRowsWidget.removeRow(zone));

      // Every zone fetched is pushed again so rows that stay visible still pick up changed
      // counts.
      accessibleZones.forEach(zone -> lazyRowsWidget.updateRow(zone));
   }

   /**
    * Runs on a scheduler thread every 3 seconds, starting 3 seconds after scheduling; getUI() is
    * null while the view is not attached, and then nothing happens.
    */
   @Scheduled(initialDelay = 3000, fixedRate = 3000)
   private void updateMetrics() {
      UI ui = getUI();
      if (lazyRowsWidget != null && ui != null) {
         // access runs the update under the Vaadin session lock, which is needed because this
         // thread is not a UI request thread.
         ui.access(() -> {
            for (LazyRow<ZoneEntity> row : lazyRowsWidget.getRows()) {
               // The cast assumes every row was created by ZoneWidgetFactory.
               ZoneWidget zoneWidget = (ZoneWidget) row;

               zoneWidget.updateMetrics();
            }
         });
      }
   }

   @Override
   public void detach() {
      // Stops event delivery to the list once the view leaves the UI, before the parent's detach
      // runs.
      unregisterEventListener();
      super.detach();
   }

   private void unregisterEventListener() {
      if (lazyRowsWidget != null) {
         removeEventListener(lazyRowsWidget);
      }
   }

   /**
    * Only create, remove and update events show a notification; other zone events reload the list
    * silently.
    */
   private void showUINotification(AbstractBaseEvent<DravevanUser> event) {
      if (event instanceof ZoneCreatedEvent) {
         UiUtils.showSanitizedNotification("Info", "Zone has been created", Notification.Type.ASSISTIVE_NOTIFICATION);
      } else if (event instanceof ZoneRemovedEvent) {
         UiUtils.showSanitizedNotification("Info", "Zone has been removed", Notification.Type.ASSISTIVE_NOTIFICATION);
      } else if (event instanceof ZoneUpdatedEvent) {
         UiUtils.showSanitizedNotification("Info", "Zone has been updated", Notification.Type.ASSISTIVE_NOTIFICATION);
      }
   }

   /**
    * documentationProperties is used only by the header, for the help link target.
    */
   public ZonesView(final DocumentationProperties documentationProperties) {
      this.documentationProperties = documentationProperties;
   }

   /**
    * Holds references to the popup, the shared filter and the list, so its controls act on the
    * same objects as the enclosing view.
    */
   private static class Header extends AbstractWidget {

      private static final long serialVersionUID = -5786558089312232060L;

      private final DocumentationProperties documentationProperties;
      private final AddZonePopup addZonePopup;
      private final ZoneFilter filter;
      private final LazyRowsWidget<ZoneEntity, AbstractZoneEvent> lazyRowsWidget;

      private MButton addZoneButton;

      Header(@NonNull Role role, @NonNull DocumentationProperties documentationProperties,
              @NonNull AddZonePopup addZonePopup,
              @NonNull ZoneFilter filter,
              @NonNull LazyRowsWidget<ZoneEntity, AbstractZoneEvent> lazyRowsWidget) {
         super(role);
         this.documentationProperties = documentationProperties;
         this.addZonePopup = addZonePopup;
         this.filter = filter;
         this.lazyRowsWidget = lazyRowsWidget;

         build();
      }

      @SuppressWarnings("serial")
      @Override
      public void build() {

         withMargin(false);
         withStyleName("header");

         Link whatAreZonesLink = new Link("(What are Zones?)", new ExternalResource(
                 documentationProperties.getWhatAreZonesLink()));
         // The documentation link opens in a new browser window or tab.
         whatAreZonesLink.setTargetName("_blank");

         add(new MHorizontalLayout()
                 .add(new H2().withValue("Zones"))
                 .add(new MCssLayout().add(whatAreZonesLink), Alignment.MIDDLE_CENTER)
         );

         // Read-only users start with the button disabled, and enableAddZoneButton keeps it so.
         addZoneButton = new MButton("Add new zone").withEnabled(getRole() != Role.READ_ONLY)
                                                    .withListener(event -> addZonePopup.setPopupVisible(true));

         add(
                 new MCssLayout()
                         .withFullWidth()
                         .withResponsive(true)
                         .withStyleName("controls")
                         .add(new MHorizontalLayout()
                                 .add(new MCssLayout()
                                         .add(addZoneButton)
                                         .add(addZonePopup)
                                 )
                                 .add(new MTextField()
                                         .withValueChangeListener(event -> {
                                            // Writing the search text into the shared filter makes
                                            // it apply to the reload below, to later page loads
                                            // and to refreshSecurity.
                                            filter.setSearch(event.getValue());
                                            lazyRowsWidget.refresh();
                                         })
                                         .withIcon(VaadinIcons.SEARCH)
                                         .withStyleName("inline-icon")
                                         .withPlaceholder("Search..."))
                         )
                         .add(new MHorizontalLayout()
                                 .withStyleName("to-right")
                                 .add(
                                         new MButton("Expand all").withListener(event -> {
                                            // Only rows the list has already loaded are expanded;
                                            // rows loaded later are not affected.
                                            for (LazyRow<ZoneEntity> row : lazyRowsWidget.getRows()) {
                                               ZoneWidget widget = (ZoneWidget) row;
                                               widget.expand();
                                            }
                                         })
                                 )
                                 .add(
                                         new MButton("Collapse all").withListener(event -> {
                                            // Like expand, this collapses only the rows currently
                                            // loaded.
                                            for (LazyRow<ZoneEntity> row : lazyRowsWidget.getRows()) {
                                               ZoneWidget widget = (ZoneWidget) row;
                                               widget.collapse();
                                            }
                                         })
                                 )
                         )
                         .withFullWidth()
         );
      }

      void enableAddZoneButton(boolean enable) {
         // The role check is repeated so that a read-only role never gets an enabled button,
         // whatever is passed.
         addZoneButton.setEnabled(enable && getRole() != Role.READ_ONLY);

         // When adding is disabled, an open popup is closed as well.
         if (!enable && addZonePopup.isVisible()) {
            addZonePopup.setPopupVisible(false);
         }
      }
   }

}
