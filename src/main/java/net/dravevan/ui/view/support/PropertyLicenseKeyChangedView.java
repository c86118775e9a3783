/*
 * Builds a navigator view that asks the user to confirm or discard a license value changed in the
 * properties file. On entry it reads the value in use from the settings service and the proposed
 * value from dravevan.getPropertyLicenseKey(), and shows both. The wording is about license file
 * paths when the "offline-licensing" Spring profile is active, and about license keys otherwise.
 * Confirm sends the proposed value with the current UI user to the settings service, and Discard
 * asks the service to revert the properties value. Each button reports the result, or the
 * ServiceException message, as a notification.
 */
package net.dravevan.ui.view.support;

import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ui.AbstractView;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.html.element.BoldElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.system.Dravevan;

import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * This view is used to confirm a change in license key.
 */
@SpringView(name = PropertyLicenseKeyChangedView.VIEW)
@Slf4j
public class PropertyLicenseKeyChangedView extends AbstractView {

    private static final long serialVersionUID = -283948351003734153L;

    public static final String VIEW = "license_key_confirm";

    private final Dravevan dravevan;

    private final VaadinSettingsService vaadinSettingsService;

    private final Environment environment;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        // The layout is built on each entry rather than in the constructor, so the displayed
        // current and new values are read at navigation time.
        buildUi();
    }

    private void buildUi() {
        // This is the key currently in use according to the settings service. The proposed one is
        // read from the properties through dravevan.getPropertyLicenseKey().
        String licenseKey = vaadinSettingsService.getLicenseKey();
        Component descriptionLayout;

        // The profile only selects the wording. With "offline-licensing" active, the two values
        // are presented as license file paths; otherwise they are presented as license keys. The
        // same two values are shown in both cases.
        if (environment.acceptsProfiles(Profiles.of("offline-licensing"))) {
            descriptionLayout = createOfflineLicenseKeyChangeInfo(licenseKey);
        } else {
            descriptionLayout = createDefaultLicenseKeyChangeInfo(licenseKey);
        }

        // buttons
        MButton confirmBtn = new MButton("Confirm").withListener(this::onConfirm);
        // In the button row, Discard is added before Confirm, and the row is right-aligned under
        // the description.
        MButton discardBtn = new MButton("Discard").withListener(this::onDiscard);

        // main layout
        this.add(
                new MVerticalLayout()
                        .withUndefinedSize()
                        .withSpacing(true)
                        .add(descriptionLayout)
                        .add(new MHorizontalLayout().add(discardBtn, confirmBtn), Alignment.MIDDLE_RIGHT),
                Alignment.MIDDLE_CENTER
        );
        // Full size lets the MIDDLE_CENTER alignment center the undefined-size content block
        // within the whole view.
        this.setSizeFull();
    }

    /**
     * Online-mode text: explains that zones and devices bound to the current key are removed and
     * those bound to the new key are synchronized. It then shows the passed-in current key and the
     * proposed key in bold.
     */
    private MCssLayout createDefaultLicenseKeyChangeInfo(String licenseKey) {
        MCssLayout cssLayout = new MCssLayout();

        cssLayout.add(new H2("Property license key changed"))
                .add(new Br())
                .add(new Span("We detected that you have changed license key in properties file, therefore your direct confirmation is required."))
                .add(new Br())
                .add(new Span("Before you do so, note that all zones and devices bound to the license key currently used by " + ApplicationName.VALUE + " will be removed."))
                .add(new Br())
                .add(new Span("Then the zones and devices bound to the new license key will be synchronized into " + ApplicationName.VALUE + ". If you would like to change"))
                .add(new Br())
                .add(new Span("the license key, then press 'Confirm', otherwise press 'Discard' (discard will revert license key in " +
                        "properties file to previous one)."))
                .add(new Br())
                .add(new Br())
                .add(new Span("Current license key :"))
                .add(new Bold(licenseKey).withStyleName("white-space-left", "white-space-right"))
                .add(new Br())
                .add(new Span("New license key     :"))
                .add(new Bold(dravevan.getPropertyLicenseKey()).withStyleName("white-space-left", "white-space-right"))
                .add(new Br());
        return cssLayout;
    }

    /**
     * Offline-mode text with file-path wording and without the zone and device notice. Unlike the
     * online variant, it also adds the "property-license-key-changed-view" style name.
     */
    private MCssLayout createOfflineLicenseKeyChangeInfo(String licenseKey) {
        MCssLayout cssLayout = new MCssLayout();

        cssLayout.add(new H2("Property license path changed"))
                .add(new Br())
                .add(new Span("We detected that you have changed the license file path "
                        + "in properties file, therefore your direct confirmation is required."))
                .add(new Br())
                .add(new Span("If you would like to change the file path, then press "
                        + "\"Confirm\", otherwise press \"Discard\" (discard will revert the "
                        + "license file path in the properties file to previous one)."))
                .add(new Br())
                .add(new Br())
                .add(new Span("Current license file path: "))
                .add(new Bold(licenseKey).withStyleName("white-space-left", "white-space-right"))
                .add(new Br())
                .add(new Span("New license file path: "))
                .add(new Bold(dravevan.getPropertyLicenseKey()).withStyleName("white-space-left", "white-space-right"))
                .add(new Br());

        cssLayout.addStyleName("property-license-key-changed-view");

        return cssLayout;
    }

    /**
     * Sends the proposed value as read from dravevan at click time, not the one captured when the
     * view was built. The success message shows the value the service returns.
     */
    private void onConfirm(Button.ClickEvent event) {
        String newLicenseKey;

        // On ServiceException the message is shown and the method returns, so the success
        // notification appears only after the service call completes.
        try {
            newLicenseKey = vaadinSettingsService.confirmPropertyLicenseKey(dravevan.getPropertyLicenseKey(), DravevanUI.getCurrent().getDravevanUser());
        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.ERROR_MESSAGE);
            return;
        }

        // The message is assembled from DivElement, TextElement and BoldElement and goes through
        // showSanitizedNotification, so the returned key is displayed as a text element.
        UiUtils.showSanitizedNotification("Info",
                new DivElement().withContent(TextElement.of("License key has been successfully changed to "))
                        .withContent(new BoldElement().withContent(TextElement.of(newLicenseKey)))
                        .withContent(TextElement.of("."))
                        .withContent(new LineBreakElement())
                        .withContent(TextElement.of("You will be redirected back to the application in a few seconds, wait please.")),
                Notification.Type.ASSISTIVE_NOTIFICATION);
    }

    /**
     * Here the success notification sits inside the try block. A ServiceException from the discard
     * call therefore skips it and shows only the error, and on success the displayed key is the
     * one the service returns.
     */
    private void onDiscard(Button.ClickEvent event) {
        try {
            String currentLicenseKey = vaadinSettingsService.discardPropertyLicenseKey(DravevanUI.getCurrent().getDravevanUser());
            UiUtils.showSanitizedNotification("Info",
                    new DivElement().withContent(TextElement.of("License key in properties file has been reverted back to "))
                            .withContent(new BoldElement().withContent(TextElement.of(currentLicenseKey)))
                            .withContent(TextElement.of("."))
                            .withContent(new LineBreakElement())
                            .withContent(TextElement.of("You will be redirected back to the application in a few seconds, wait please.")),
                    Notification.Type.ASSISTIVE_NOTIFICATION);

        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.ERROR_MESSAGE);
        }
    }

    public PropertyLicenseKeyChangedView(final Dravevan dravevan, final VaadinSettingsService vaadinSettingsService, final Environment environment) {
        this.dravevan = dravevan;
        this.vaadinSettingsService = vaadinSettingsService;
        this.environment = environment;
    }
}
