/*
 * Shows a heading and, when the user can see a default zone, a button that downloads that zone's
 * log file as dravevan.log; otherwise it shows a note that the default zone is not accessible. The
 * zone is looked up once at construction, while the file bytes are fetched from the settings
 * service each time the download stream is opened. Fetch failures become an info notification
 * instead of a file.
 */
package net.dravevan.ui.view.system.widget;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;

import java.io.ByteArrayInputStream;
import java.nio.file.NoSuchFileException;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.ParagraphElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.zone.dto.ZoneFilter;
import net.dravevan.ui.function.FileProvider;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class DravevanLogDownloaderWidget extends MVerticalLayout {

    private static final long serialVersionUID = -4733462278772589492L;

    public DravevanLogDownloaderWidget(@NonNull DravevanApi dravevanApi,
            @NonNull DravevanUser dravevanUser) {

        // Picks the first zone marked default among those the given user can see under the default
        // filter; no match leaves the Optional empty and leads to the no-access label.
        Optional<ZoneEntity> zone = dravevanApi.getZoneService().getZones(ZoneFilter.defaultFilter(), dravevanUser).stream()
                .filter(ZoneEntity::getDefault)
                .findFirst();

        this.add(new H2("Dravevan log file"));
        if (zone.isPresent()) {
            ZoneEntity presentZone = zone.get();
            MButton downloadLogFileButton = new MButton("Download log file").withStyleName("debug-mode-download-log-button");

            // The provider runs at download time and passes the user of the current UI, not the
            // user given to the constructor.
            extend(downloadLogFileButton, () -> dravevanApi.getSettingsService().getLogFile(presentZone, DravevanUI.getCurrent().getDravevanUser()));
            this.add(downloadLogFileButton);
        } else {
            this.add(new Label("You don't have access to default zone"));
        }
    }

    private void extend(Button button, FileProvider fileProvider) {
        StreamResource streamResource = new StreamResource(() -> {
            byte[] logFileBytes;
            try {
                logFileBytes = fileProvider.getFile();
            } catch (ServiceException e) {
                // A missing file, reported as a ServiceException wrapping NoSuchFileException,
                // gets a short message; any other ServiceException shows its own message under a
                // generic failure line.
                if (e.getCause() instanceof NoSuchFileException) {
                    UiUtils.showSanitizedNotification(
                            "Info",
                            "File does not exists",
                            Notification.Type.ASSISTIVE_NOTIFICATION
                    );
                } else {
                    UiUtils.showSanitizedNotification(
                            "Info",
                            new DivElement()
                                    .withContent(new ParagraphElement()
                                            .withContent(TextElement.of("Failed to download file.")))
                                    .withContent(new ParagraphElement()
                                            .withContent(TextElement.of(e.getMessage()))),
                            Notification.Type.ASSISTIVE_NOTIFICATION
                    );
                }
                // No stream is returned after a failure; the notification is the only feedback for
                // that click.
                return null;
            }

            return new ByteArrayInputStream(logFileBytes);
        }, "dravevan.log");


        // A cache time of zero keeps the browser from reusing an earlier download, so each click
        // reads the file anew.
        streamResource.setCacheTime(0L);
        FileDownloader dravevanLogfileDownloader = new FileDownloader(streamResource);
        dravevanLogfileDownloader.extend(button);
    }
}
