/*
 * Window that edits an existing zone through ZoneForm and saves it with VaadinZoneService. A
 * ComponentStateProcessor is registered for the form's configuration changes and holds the
 * conditions for the buttons: Discard is enabled when the form is modified or invalid, and Save
 * only when it is modified and valid. edit() loads a zone, opens the window and places it near the
 * click that triggered it. A successful save passes a copy of the stored zone to the optional
 * update listener, and the window closes after every save attempt on a valid form.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.VaadinZoneService;

import org.springframework.core.env.Environment;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

final class EditZoneWindow extends FWindow {
    private static final long serialVersionUID = -225621383682945899L;

    /**
     * Pixel heights used only to decide how far the window must move up to fit below the click.
     * The max height applies to NETXMS_AGENT zones and to every repositioning after a form change.
     */
    private static final int ZONE_EDIT_FORM_MIN_HEIGHT = 284;
    private static final int ZONE_EDIT_FORM_MAX_HEIGHT = 585;
    /**
     * Subtracted from the click X, so the window, whose content is 420 px wide, sits roughly
     * centred on the click.
     */
    private static final int ZONE_EDIT_FORM_HALF_WIDTH = 200;

    private final ZoneForm zoneForm;
    private ZoneUpdateListener updateListener;

    EditZoneWindow(@NonNull VaadinZoneService zoneService, @NonNull Environment environment, @NonNull DravevanUser dravevanUser) {
        this.withResizable(false);

        this.zoneForm = new ZoneForm(environment);

        ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        this.zoneForm.setConfigurationChangeListener(stateProcessor::apply);

        final MButton discardBtn = new MButton("Discard")
                .withListener((Serializable & Button.ClickListener) event -> zoneForm.discard());

        // The user is copied when Save is clicked and again inside saveEditedZone, so the service
        // never receives the instance passed to the constructor.
        final MButton saveBtn = new MButton("Save").withListener((Serializable & Button.ClickListener) event -> saveEditedZone(zoneService, dravevanUser.copy()));

        stateProcessor.add(discardBtn, new ComponentStateProcessor.ConditionExecutor(
                () -> zoneForm.isModified() || !zoneForm.isValid(),
                discardBtn::setEnabled
        ));

        stateProcessor.add(saveBtn, new ComponentStateProcessor.ConditionExecutor(
                () -> zoneForm.isModified() && zoneForm.isValid(),
                saveBtn::setEnabled
        ));

        this.withContent(new MVerticalLayout().withWidth("420px")
                .withMargin(true)
                .add(this.zoneForm)
                .add(new MHorizontalLayout().add(discardBtn).add(saveBtn), Alignment.MIDDLE_CENTER));
    }

    /**
     * Does nothing while the form is invalid. close() sits in finally, so the window shuts after a
     * successful update and after a ServiceException alike; in the failure case only the warning
     * remains.
     */
    private void saveEditedZone(VaadinZoneService zoneService, DravevanUser dravevanUser) {
        if (zoneForm.isValid()) {
            try {
                ZoneEntity zone = zoneService.updateZone(zoneForm.getModel(), dravevanUser.copy());

                if (Objects.nonNull(updateListener)) {
                    updateListener.onUpdated(zone.copy());
                }

                UiUtils.showSanitizedNotification("Info", "Zone '" + zone.getName() + "' has been updated",
                        Notification.Type.ASSISTIVE_NOTIFICATION);
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            } finally {
                close();
            }
        }
    }

    /**
     * Any later form change repositions the window using the max height rather than the height
     * that show() picked from the proxy type.
     */
    void edit(@NonNull ZoneEntity zone, @NonNull Button.ClickEvent event) {
        this.zoneForm.setModel(zone);
        this.zoneForm.setFormChangeListener(() -> setZoneEditWindowPosition(event, ZONE_EDIT_FORM_MAX_HEIGHT));
        show(zone, event);
    }

    private void show(ZoneEntity zone, Button.ClickEvent event) {
        int zoneFormHeight = zone.getProxyType().equals(ProxyType.NETXMS_AGENT) ? ZONE_EDIT_FORM_MAX_HEIGHT : ZONE_EDIT_FORM_MIN_HEIGHT;

        this.withCaptionAsOneLine(String.format("%s (%s)", "Edit zone", zone.getName()));
        UiUtils.showWindow(this, UI.getCurrent(), false);

        setZoneEditWindowPosition(event, zoneFormHeight);

        this.focus();
    }

    private void setZoneEditWindowPosition(Button.ClickEvent event, int zoneFormHeight) {
        // If the space below the click is smaller than the form height, the window is lifted by
        // the shortfall. Example: with browser height 800, a click at y 700 and height 284,
        // heightDiff is 100, so Y becomes 700 - 184 = 516 and the bottom lands at the window edge.
        int heightDiff = Page.getCurrent().getBrowserWindowHeight() - event.getClientY();

        this.setPositionX(event.getClientX() - ZONE_EDIT_FORM_HALF_WIDTH);
        this.setPositionY(heightDiff < zoneFormHeight ?
                event.getClientY() - (zoneFormHeight - heightDiff) :
                event.getClientY());
    }

    /**
     * Optional; when it is null, saves still happen but nothing is notified.
     */
    public void setUpdateListener(final ZoneUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @FunctionalInterface
    public interface ZoneUpdateListener {
        void onUpdated(@NonNull ZoneEntity zone);
    }
}
