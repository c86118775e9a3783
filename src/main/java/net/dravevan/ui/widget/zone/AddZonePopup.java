/*
 * Popup form for creating a zone, with a "Create another zone" checkbox and a confirm area that
 * swaps between a Confirm button and an indeterminate progress bar. Clicking Confirm on a valid
 * form disables the popup, calls the zone service, and passes a copy of the created zone to the
 * optional ZoneCreatedListener. Afterwards the popup is re-enabled, and it either resets the form
 * for another zone or hides itself. Every visibility change also resets the form.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.ProxyType;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.zone.VaadinZoneService;

import org.springframework.core.env.Environment;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MVerticalLayout;

public final class AddZonePopup extends PopupView {

    private static final long serialVersionUID = 730626165511822966L;

    private final MVerticalLayout confirmLayout;
    private final ZoneForm zoneForm;
    private final MCheckBox createAnotherZoneBox;
    private final VaadinZoneService zoneService;
    private final DravevanUser dravevanUser;

    private ZoneCreatedListener zoneCreatedListener;

    public AddZonePopup(@NonNull VaadinZoneService zoneService, @NonNull Environment environment, @NonNull DravevanUser dravevanUser) {
        super("", new MVerticalLayout());

        this.confirmLayout = new MVerticalLayout().withMargin(false);
        this.createAnotherZoneBox = new MCheckBox().withCaption("Create another zone");
        this.zoneService = zoneService;
        this.dravevanUser = dravevanUser;

        this.zoneForm = new ZoneForm(environment);

        // The popup stays open when the mouse leaves it, so it is not hidden while the form is
        // being filled in.
        setHideOnMouseOut(false);
        ((MVerticalLayout) getContent().getPopupComponent())
                .withWidth("400px")
                .withMargin(true)
                .add(new H2("Add zone").withStyleName("text-center"))
                .add(zoneForm)
                .add(createAnotherZoneBox, Alignment.MIDDLE_CENTER)
                .add(confirmLayout);

        // The confirm area starts out holding the Confirm button.
        showConfirmBtn();
    }

    private void onAddZoneConfirm(Button.ClickEvent event) {
        // An invalid form does nothing, and the Confirm button stays in place.
        if (zoneForm.isValid()) {

            showCreatingZoneProgress();

            try {
                // The service receives a copy of the user rather than the stored instance.
                ZoneEntity zone = zoneService.createZone(zoneForm.getModel(), dravevanUser.copy());

                if (Objects.nonNull(zoneCreatedListener)) {
                    zoneCreatedListener.onZoneCreated(zone.copy());
                }
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            } finally {
                onCreationFinished();
                showConfirmBtn();
            }
        }
    }

    private void showConfirmBtn() {
        confirmLayout.removeAllComponents();
        confirmLayout.add(
                new MButton("Confirm").withListener((Button.ClickListener & Serializable) this::onAddZoneConfirm),
                Alignment.MIDDLE_CENTER);
    }

    private void showCreatingZoneProgress() {
        setEnabled(false);
        confirmLayout.removeAllComponents();
        ProgressBar progressBar = new ProgressBar();
        progressBar.setIndeterminate(true);
        confirmLayout.add(progressBar, Alignment.MIDDLE_CENTER);
    }

    private void onCreationFinished() {
        setEnabled(true);
        // Boolean.TRUE.equals treats a null checkbox value as unchecked.
        if (Boolean.TRUE.equals(createAnotherZoneBox.getValue())) {
            clearForm();
        } else {
            setPopupVisible(false);
        }
    }

    /**
     * Every show or hide resets the form, so each opening starts from a fresh model, and hiding
     * after a creation discards the entered values.
     */
    @Override
    public void setPopupVisible(boolean popupVisible) {
        super.setPopupVisible(popupVisible);
        clearForm();
    }

    private void clearForm() {
        // The fresh model defaults to the REMOTE_CORE proxy type and has an empty NetxmsProxyData
        // attached, so it always carries a proxy data object.
        ZoneEntity zone = new ZoneEntity();
        zone.setProxyType(ProxyType.REMOTE_CORE);

        NetxmsProxyDataEntity netxmsProxyData = new NetxmsProxyDataEntity();

        zone.setNetxmsProxyData(netxmsProxyData);

        zoneForm.setModel(zone);
    }


    public void setZoneCreatedListener(final ZoneCreatedListener zoneCreatedListener) {
        this.zoneCreatedListener = zoneCreatedListener;
    }

    @FunctionalInterface
    public interface ZoneCreatedListener {
        void onZoneCreated(@NonNull ZoneEntity zone);
    }
}
