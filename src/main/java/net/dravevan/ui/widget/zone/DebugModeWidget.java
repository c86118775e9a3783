/*
 * Shows a zone's debug settings inside a non-resizable window. For administrator and operator
 * roles it offers toggles for debug mode and device-output collection, download buttons for the
 * two log files and a button that deletes the device output file. Read-only users get whatever
 * noPermission() returns. Each toggle sends a copy of the current zone to VaadinSettingsService
 * and replaces the zone field with the entity it returns. The download and delete actions read
 * that field when they fire, so they act on the state left by the last successful toggle.
 */
package net.dravevan.ui.widget.zone;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.file.NoSuchFileException;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.html.element.AbstractHTMLElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.ParagraphElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.VaadinSettingsService;
import net.dravevan.ui.widget.AbstractWidget;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MMarginInfo;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

class DebugModeWidget extends AbstractWidget {
    private static final long serialVersionUID = -4335512263110893056L;

    /**
     * The window that wraps this widget: the constructor makes the widget its content, and open()
     * and close() act on the window rather than on the widget.
     */
    private final FWindow window = new FWindow();

    private final VaadinSettingsService settingsService;

    /**
     * Current zone state; it is not final because toggles and update() replace it with newer
     * entities. The download and delete actions read it at the moment they fire.
     */
    private ZoneEntity zone;

    /**
     * Only stores dependencies and wires the widget into the window; this constructor does not
     * call build() itself.
     */
    DebugModeWidget(@NonNull VaadinSettingsService settingsService,
                    @NonNull ZoneEntity zone,
                    @NonNull Role role) {
        super(role);

        this.zone = zone;
        this.settingsService = settingsService;

        this.window.setResizable(false);
        this.window.setContent(this);
    }

    public void open() {
        // The window is shown through UiUtils with the current UI, and focus is requested
        // afterwards so it comes up active.
        UiUtils.showWindow(window, UI.getCurrent());
        this.window.focus();
    }

    @Override
    public void close() {
        this.window.close();
    }

    /**
     * Updates the current state of the {@link DebugModeWidget} based on the provided {@link ZoneEntity}.
     * <p>
     * If the given zone equals the current zone, it rebuilds the component
     * layout to reflect the updated state.
     *
     * @param zone the {@link ZoneEntity} containing updated data to apply. Must not be null.
     */
    public void update(@NonNull ZoneEntity zone) {
        if (Objects.equals(this.zone, zone)) {
            this.zone = zone;

            this.build();
        }
    }

    @Override
    public void build() {
        // Clearing first lets build() run again, for instance from update(), without stacking a
        // second copy of the layout.
        this.removeAllComponents();

        this.window.withCaptionAsOneLine("Debug mode: '" + zone.getName() + "' zone");

        // Administrators and operators get the editable settings and read-only users get only the
        // no-permission content; any other Role value makes build() fail with
        // IllegalStateException.
        switch (this.getRole()) {
            case ADMINISTRATOR:
            case OPERATOR:
                buildDebugSettings();
                break;
            case READ_ONLY:
                this.add(this.noPermission());
                break;
            default:
                throw new IllegalStateException("Unsupported role = " + this.getRole().toString());
        }
    }

    /**
     * Shows ON and sets the button caption to the opposite action. The two style names are
     * swapped, so after any sequence of toggles exactly one of them is on the label.
     */
    private void enable(MLabel stateLabel, Button button) {
        stateLabel.setValue("ON");
        stateLabel.removeStyleName("debug-mode-enabled");
        stateLabel.withStyleName("debug-mode-disabled");
        button.setCaption("Disable");
    }

    /**
     * Mirror of enable(): OFF text, the other style name and an Enable caption.
     */
    private void disable(MLabel stateLabel, Button button) {
        stateLabel.setValue("OFF");
        stateLabel.removeStyleName("debug-mode-disabled");
        stateLabel.withStyleName("debug-mode-enabled");
        button.setCaption("Enable");
    }

    /**
     * Builds, in order, the explanatory text with the two toggles, then the log download buttons,
     * then the security note with the delete button.
     */
    private void buildDebugSettings() {
        // Each state label is captured by its button's listener, so the click handler updates this
        // same label without looking it up.
        MLabel debugModeStateLabel = new MLabel()
                .withStyleName("bold")
                .withWidth("75px");

        MButton debugModeButton = new MButton().withWidth("150px")
                .withListener((Serializable & Button.ClickListener) event -> onDebugModeChange(debugModeStateLabel, event));

        // Initial label text and caption come from the zone as it is at build time. Later changes
        // are applied by the click handlers without rebuilding.
        if (zone.isDebugModeEnabled()) {
            enable(debugModeStateLabel, debugModeButton);
        } else {
            disable(debugModeStateLabel, debugModeButton);
        }

        MLabel deviceOutputStateLabel = new MLabel().withStyleName("bold").withWidth("75px");

        MButton deviceOutputButton = new MButton()
                .withWidth("150px")
                .withListener((Serializable & Button.ClickListener) event -> onDeviceOutputChange(deviceOutputStateLabel, event));

        if (zone.isCollectDeviceOutput()) {
            enable(deviceOutputStateLabel, deviceOutputButton);
        } else {
            disable(deviceOutputStateLabel, deviceOutputButton);
        }

        add(new MCssLayout()
                .add(new MCssLayout()
                        .add(new Span("Changing these settings affects only the current " + ApplicationName.VALUE + " runtime."))
                        .add(new Br())
                        .add(new Span("Restarting " + ApplicationName.VALUE + " will revert these settings to default."))
                        .add(new Br())
                        .add(new Br())
                        .add(new Span("Log files are persistent and will not be removed (unless you delete them manually)."))
                        .add(new Br()))
                .add(new MVerticalLayout().withWidth("200px").withDefaultComponentAlignment(Alignment.MIDDLE_CENTER).withMargin(false)
                        .add(new H2("Debug mode").withStyleName("no-margin-bottom"))
                        .add(new MHorizontalLayout().withMargin(false)
                                .add(new MLabel("Debug mode currently:"))
                                .add(debugModeStateLabel))
                        .add(debugModeButton)
                        .add(new Br()))
                .add(new MVerticalLayout().withWidth("350px").withDefaultComponentAlignment(Alignment.MIDDLE_CENTER).withMargin(new MMarginInfo(false, true))
                        .add(new H2("Device output logging").withStyleName("no-margin-bottom"))
                        .add(new MHorizontalLayout().withMargin(false)
                                .add(new MLabel("Device output logging currently:"))
                                .add(deviceOutputStateLabel))
                        .add(deviceOutputButton)
                        .add(new Br())));

        // @formatter:off

        MButton downloadLogFileButton = new MButton("Download log file").withStyleName("debug-mode-download-log-button");
        // The provider lambda is evaluated on every download request, so the file is fetched for
        // the zone and user current at that moment, not at build time.
        extend(downloadLogFileButton,
                () -> this.settingsService.getLogFile(this.zone, DravevanUI.getCurrent().getDravevanUser()),
                "dravevan.log");

        MButton downloadDeviceOutputLogFileButton = new MButton("Download device output file").withStyleName("debug-mode-download-device-output-button");
        extend(downloadDeviceOutputLogFileButton,
                () -> this.settingsService.getDeviceOutputFile(this.zone, DravevanUI.getCurrent().getDravevanUser()), "device_output.log");

        this.add(new MCssLayout().withFullWidth()
                .add(new H2().withValue("Download log files").withStyleName("full-width"))
                .add(new MCssLayout().withWidth("210px").withStyleName("text-center")
                        .add(downloadLogFileButton))
                .add(new MCssLayout().withWidth("350px").withStyleName("text-center")
                        .add(downloadDeviceOutputLogFileButton)));
        // @formatter:on

        this.add(new MVerticalLayout().withFullWidth().withMargin(false)
                .add(new H2("Security").withStyleName("no-margin-bottom"))
                .add(new MCssLayout()
                        .add(new Span("The device output file can contain sensitive information."))
                        .add(new Br())
                        .add(new Span("We recommend always deleting this file after you are done with debugging.")))
                .add(new MButton("Delete device output file")
                        .withListener((Serializable & Button.ClickListener) this::onDeleteDeviceOutputFile), Alignment.MIDDLE_CENTER));
    }

    /**
     * Chooses the action from the zone's current flag. A copy goes to the service, and the
     * returned entity replaces zone only on success. On ServiceException an error with a fixed
     * prefix is shown and the method returns early, leaving both zone and the label unchanged so
     * the UI still matches the last stored state.
     */
    private void onDebugModeChange(MLabel debugModeStateLabel, Button.ClickEvent event) {
        if (zone.isDebugModeEnabled()) {
            try {
                zone = settingsService.disableDebugMode(zone.copy(), DravevanUI.getCurrent().getDravevanUser());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Error", "Failed to change logging. " + e.getMessage(),
                        Notification.Type.ERROR_MESSAGE);
                return;
            }

            disable(debugModeStateLabel, event.getButton());
        } else {
            try {
                zone = settingsService.enableDebugMode(zone.copy(), DravevanUI.getCurrent().getDravevanUser());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Error", "Failed to change logging. " + e.getMessage(),
                        Notification.Type.ERROR_MESSAGE);
                return;
            }

            enable(debugModeStateLabel, event.getButton());
        }
    }

    /**
     * Same flow as onDebugModeChange, except that the error notification carries only the service
     * message, with no prefix.
     */
    private void onDeviceOutputChange(MLabel deviceOutputStateLabel, Button.ClickEvent event) {
        if (zone.isCollectDeviceOutput()) {
            try {
                zone = settingsService.disableDeviceOutputCollection(zone.copy(), DravevanUI.getCurrent().getDravevanUser());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                return;
            }

            disable(deviceOutputStateLabel, event.getButton());
        } else {
            try {
                zone = settingsService.enableDeviceOutputCollection(zone.copy(), DravevanUI.getCurrent().getDravevanUser());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Error", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                return;
            }

            enable(deviceOutputStateLabel, event.getButton());
        }
    }

    /**
     * Attaches a FileDownloader to the button. Its stream source calls the provider on each
     * request and wraps the bytes in a ByteArrayInputStream; fileName is the name offered to the
     * browser.
     */
    private void extend(Button button, FileProvider fileProvider, String fileName) {
        StreamResource streamResource = new StreamResource((Serializable & StreamResource.StreamSource) () -> {
            byte[] logFileBytes;
            try {
                logFileBytes = fileProvider.getFile();
            } catch (ServiceException e) {
                // A ServiceException caused by NoSuchFileException gets a short not-found notice,
                // while any other failure shows the service message inside an HTML paragraph
                // block. In both cases the source returns null instead of a stream.
                if (e.getCause() instanceof NoSuchFileException) {
                    UiUtils.showSanitizedNotification("Info", "File does not exists", Notification.Type.ASSISTIVE_NOTIFICATION);
                } else {
                    UiUtils.showSanitizedNotification("Info", new DivElement()
                            .withContent(new ParagraphElement().withContent((AbstractHTMLElement) TextElement.of("Failed to download file.")))
                            .withContent(new ParagraphElement().withContent((AbstractHTMLElement) TextElement.of(e.getMessage()))), Notification.Type.ASSISTIVE_NOTIFICATION);

                }
                return null;
            }

            return new ByteArrayInputStream(logFileBytes);
        }, fileName);

        // A cache time of 0 keeps the resource from being cached, so each click asks the provider
        // for fresh content.
        streamResource.setCacheTime(0);

        FileDownloader dravevanLogfileDownloader = new FileDownloader(streamResource);
        dravevanLogfileDownloader.extend(button);
    }

    /**
     * Deletes using the zone field as it is now. A failure shows a warning and returns before the
     * success notice.
     */
    private void onDeleteDeviceOutputFile(Button.ClickEvent event) {
        try {
            settingsService.deleteDeviceOutputFile(zone, DravevanUI.getCurrent().getDravevanUser());
        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }

        UiUtils.showSanitizedNotification("Info", "File has been deleted", Notification.Type.ASSISTIVE_NOTIFICATION);
    }

    /**
     * Lets the download lambdas throw the checked ServiceException, which a standard Supplier
     * cannot, so extend() can handle it in one place.
     */
    private interface FileProvider {
        byte[] getFile() throws ServiceException;
    }
}
