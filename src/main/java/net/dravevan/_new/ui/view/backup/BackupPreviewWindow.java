/*
 * Shows a backup's text in a window as an HTML table with one row per line: a padded line-number
 * cell and a cell with the line itself. show splits the backup bytes on newlines. Above 100000
 * lines it routes through a ShowLargeBackupPopup, which must be set with setShowLargeBackupPopup
 * beforehand. The caption and table are then built only when the popup's show listener fires, and
 * cancelling closes this window. Caption times are formatted with the timezone offset given at
 * construction.
 */
package net.dravevan._new.ui.view.backup;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.UI;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.html.element.AbstractHTMLElement;
import net.dravevan.common.ui.html.element.PreElement;
import net.dravevan.common.ui.html.element.SpanElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.table.TableDataElement;
import net.dravevan.common.ui.html.element.table.TableElement;
import net.dravevan.common.ui.html.element.table.TableRowElement;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;

public class BackupPreviewWindow extends FWindow {

    private static final long serialVersionUID = -9149657437284929517L;

    private final int timezoneOffset;
    private final MLabel label = new MLabel().withContentMode(ContentMode.HTML);

    private ShowLargeBackupPopup showLargeBackupPopup;

    BackupPreviewWindow(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
        this.setContent(new MCssLayout().add(label));
        this.withStyleName("backup-window");
    }

    void show(DeviceEntity device, BackupEntity backup, UI ui) {
        // new String(byte[]) decodes with the platform default charset.
        String originalBackup = new String(backup.getBytesBackup());
        // String.split drops trailing empty strings, so blank lines at the end of the backup get
        // no rows, and a "\r" before each "\n" stays inside the line.
        String[] lines = originalBackup.split("\\n");
        int length = lines.length;

        // The threshold counts lines, not bytes: 100001 lines goes through the popup, while
        // exactly 100000 opens directly.
        if (length > 100000) {

            showLargeBackupPopup.setShowListener(() -> {
                // show dialog is confirmed
                buildCaption(device, backup);
                label.setValue(buildBackupPreview(lines));
                UiUtils.showWindow(this, ui);
            });

            showLargeBackupPopup.setCancelListener(this::close);
            showLargeBackupPopup.open();
        } else {
            // just open the window
            buildCaption(device, backup);

            label.setValue(buildBackupPreview(lines));
            UiUtils.showWindow(this, ui);
        }

        // This runs after either branch, so in the large case the height is set before the user
        // has confirmed.
        this.setHeight("500px");
    }

    private void buildCaption(DeviceEntity device, BackupEntity backup) {
        String title;
        // Without a last valid time, the title shows only the creation time, with weekday.
        // Otherwise it shows the range from last valid time to creation time.
        if (backup.getLastValidTime() == null) {
            title = "Backup: " + TimeUtils.epochSecondsToDateString(
                    backup.getCreateTime(),
                    timezoneOffset,
                    "EEE, d MMM yyyy, hh:mm a");
        } else {
            title = "Backup: "
                    + TimeUtils.epochSecondsToDateString(
                                backup.getLastValidTime(),
                                timezoneOffset,
                                "d MMM yyyy, hh:mm a")
                    + " - "
                    + TimeUtils.epochSecondsToDateString(
                                backup.getCreateTime(),
                                timezoneOffset,
                                "d MMM yyyy, hh:mm a");
        }

        this.withCaptionAsThreeLines("Backup", "Device: " + device.getAddress(), title);
    }

    private String buildBackupPreview(String[] lines) {
        final AtomicInteger lineNumber = new AtomicInteger(1);
        // Sets the width of the line-number column: the digit count of the total plus two. For
        // 1234 lines that gives 4 + 2 = 6, so "%6s" left-pads the number 7 to five spaces and "7".
        int charsCount = String.valueOf(lines.length).toCharArray().length + 2;

        final List<AbstractHTMLElement<?>> tableRows = new LinkedList<>();
        for (String it : lines) {

            tableRows.add(new TableRowElement()
                    .withContent(
                            new TableDataElement().withContent(
                                    new SpanElement().withContent(
                                            new PreElement().withContent(
                                                    TextElement.of(String.
                                                            format("%" + charsCount + "s", lineNumber.getAndIncrement()))))))
                    .withContent(
                            new TableDataElement().withContent(
                                    new SpanElement().withContent(
                                            new PreElement().withContent(
                                                    TextElement.of(it))))));
        }

        TableElement tableElement = new TableElement();
        tableRows.forEach(tableElement::withContent);

        return tableElement.composeHTMLElement();
    }

    /**
     * Must be called before show gets a backup of more than 100000 lines, since that path calls
     * methods on this popup.
     */
    public void setShowLargeBackupPopup(final ShowLargeBackupPopup showLargeBackupPopup) {
        this.showLargeBackupPopup = showLargeBackupPopup;
    }
}
