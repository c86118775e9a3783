/*
 * Confirmation popup for deleting one zone, with an option to move the zone's devices to the
 * Default Zone instead of deleting them. open stores the zone, sets the title and shows the popup.
 * The Delete button then calls deleteZone with the service and a copy of the user captured at
 * construction. deleteZone refuses the default zone with a warning; otherwise it removes the zone
 * through the service, notifies the registered listener, reports success and closes the popup.
 * open must be called before Delete is clicked, because deleteZone reads the stored zone.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.VaadinZoneService;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class ZoneDeletePopup extends PopupView implements Serializable {

    private static final long serialVersionUID = 1314522748294436692L;

    private final H3 title;
    private final MCheckBox moveDevices;
    private final MButton delete;

    /**
     * Optional; it is called only after removeZone returns without throwing.
     */
    private ZoneDeleteListener deletedListener;
    /**
     * Set by open and read by deleteZone and updateTitle; null before the first open.
     */
    private ZoneEntity zone;

    public ZoneDeletePopup(@NonNull VaadinZoneService zoneService, @NonNull DravevanUser dravevanUser) {
        // The vertical layout passed here is the popup component that the casts below take back
        // and fill.
        super("", new MVerticalLayout());

        // Keeps the popup open when the mouse leaves it, so the user can reach the checkbox and
        // the buttons.
        this.setHideOnMouseOut(false);

        title = new H3();

        // The checkbox state is read only when Delete is clicked, and it is sent as the move flag.
        moveDevices = new MCheckBox()
            .withCaption("Move devices to the Default Zone");

        ((MVerticalLayout) ((MVerticalLayout) ((MVerticalLayout) this.getContent()
            .getPopupComponent())
            .withStyleName("zone-delete-popup"))
            .add(title)
            .add(new MCssLayout()
                .add(new Span()
                    .withValue("Deleting a Zone will remove any configuration related to the Zone, and all " +
                        "the devices in the Zone from " +
                        ApplicationName.VALUE +
                        ". All backups of removed devices will " +
                        "also be deleted from the system.")
                )
                .add(
                    new Br(),
                    new Br()
                )
                .add(new Span()
                    .withValue(
                        "You can check the checkbox below to move affected devices into the Default Zone instead" +
                            " of deleting them."
                    )
                )
                .add(
                    new Br(),
                    new Br()
                )
                .add(new Span()
                    .withValue("Are you sure you want to delete this Zone?")
                )
            )
            .add(
                moveDevices,
                Alignment.MIDDLE_CENTER
            ))
            .add(new MHorizontalLayout()
                    .add(new MButton("Cancel")
                        .withListener(
                            (Button.ClickListener & Serializable)
                                event -> this.close()
                        )
                    )
                    .add(delete = new MButton("Delete")
                        .withListener(
                            (Button.ClickListener & Serializable)
                                event -> deleteZone(zoneService, dravevanUser.copy())
                        )
                    ),
                Alignment.MIDDLE_RIGHT
            );


    }

    /**
     * The user received here is already a copy made in the click handler, and removeZone gets a
     * further copy.
     */
    private void deleteZone(VaadinZoneService zoneService, DravevanUser dravevanUser) {
        // The default-zone check happens before any service call. In this branch the popup stays
        // open, because close() runs only in the finally block of the other branch.
        if (zone.getDefault()) {
            UiUtils.showSanitizedNotification(
                "Warning",
                "The default zone cannot be removed",
                Notification.Type.WARNING_MESSAGE
            );
        } else {
            try {
                zoneService.removeZone(zone.getId(), moveDevices.getValue(), dravevanUser.copy());

                // The listener runs before the success message. If it throws anything other than
                // ServiceException, the finally block still closes the popup, but the message is
                // skipped.
                if (Objects.nonNull(deletedListener)) {
                    deletedListener.onDeleted(zone);
                }

                UiUtils.showSanitizedNotification(
                    "Info",
                    "Zone '" + zone.getName() + "' has been removed",
                    Notification.Type.ASSISTIVE_NOTIFICATION
                );
            } catch (ServiceException ex) {
                // Only ServiceException is turned into a warning showing its message; other
                // exceptions propagate after the finally block runs.
                UiUtils.showSanitizedNotification(
                    "Warning",
                    ex.getMessage(),
                    Notification.Type.WARNING_MESSAGE
                );
            } finally {
                // Closes the popup after both a successful removal and a ServiceException.
                this.close();
            }
        }
    }

    public void open(@NonNull ZoneEntity zone) {
        this.zone = zone;

        updateTitle();

        // Delete is enabled on every open, whatever its earlier state.
        delete.setEnabled(true);

        this.setPopupVisible(true);
    }

    public void close() {
        this.setPopupVisible(false);
    }

    private void updateTitle() {
        // A zone named "Lab" with number 7 gives the title: Delete zone 'Lab' ('7')?
        title.withValue("Delete zone '" + zone.getName() + "' ('" + zone.getNumber() + "')?");
    }

    public void setDeletedListener(final ZoneDeleteListener deletedListener) {
        // Replaces any earlier listener; passing null removes it, because deleteZone checks for
        // null before calling.
        this.deletedListener = deletedListener;
    }

    @FunctionalInterface
    public interface ZoneDeleteListener {

        void onDeleted(@NonNull ZoneEntity zone);

    }

}
