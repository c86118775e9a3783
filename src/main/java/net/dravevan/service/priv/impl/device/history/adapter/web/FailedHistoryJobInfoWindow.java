/*
 * A reusable popup that shows when a job was created and what went wrong with it, for three job
 * types. Each show overload clears the one shared layout, adds a heading with the formatted
 * creation time, adds the error text and then opens the window in the current Vaadin UI. Plain job
 * messages and device error logs are shown as preformatted text. An import job instead gets one
 * HTML label: its escaped error and, when the job has a result, a table of counts that jobAsHtml
 * builds into the same StringBuilder.
 */
package net.dravevan.service.priv.impl.device.history.adapter.web;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.support.html.Column;
import net.dravevan.common.ui.support.html.Row;
import net.dravevan.common.ui.support.html.Table;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.service.priv.impl.device.history.domain.model.HistoryJob;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class FailedHistoryJobInfoWindow extends FWindow {

    private static final long serialVersionUID = -7609838528936878482L;

    /**
     * The single layout that every show call empties and refills, so one window instance can be
     * shown again for another job.
     */
    private final MVerticalLayout content = new MVerticalLayout();

    /**
     * Sets up the caption, centring, close button and content only once; the show methods change
     * only the layout's children.
     */
    public FailedHistoryJobInfoWindow() {
        this.withCaptionAsOneLine("Error log");
        this.center();
        this.setClosable(true);
        // do not allow the user to resize this window
        this.setResizable(false);

        this.setContent(content);
        content.setMargin(true);
    }

    public void show(HistoryJob job) {
        // Removes the previous job's heading and text so that the content of two calls never
        // mixes.
        content.removeAllComponents();
        // A new formatter is made on each call, so no instance is shared between calls; it uses a
        // 12-hour clock with an AM/PM marker and the JVM's default time zone and locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
        String date = dateFormatter
                .format(Date.from(Instant.ofEpochSecond(job.getCreateTime())));
        content.add(new H3(date));
        // A null message gives a window with only the date heading.
        if (Objects.nonNull(job.getMessage())) {
            Label label = new Label(job.getMessage());
            // Preformatted mode keeps line breaks and shows the text as it is, not as HTML.
            label.setContentMode(ContentMode.PREFORMATTED);
            content.add(label);
        }
        // Relies on UI.getCurrent(), so it must run on a thread bound to a Vaadin UI.
        UiUtils.showWindow(this, UI.getCurrent(), false);
    }

    public void show(DeviceHistoryJobEntity job) {
        content.removeAllComponents();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
        // The creation time is in epoch seconds and Date expects milliseconds; the L suffix keeps
        // the product in long arithmetic.
        String date = dateFormatter
                .format(new Date(job.getCreateTime() * 1000L));
        content.add(new H3(date));
        if (Objects.nonNull(job.getErrorLog())) {
            Label label = new Label(job.getErrorLog());
            label.setContentMode(ContentMode.PREFORMATTED);
            content.add(label);
        }
        UiUtils.showWindow(this, UI.getCurrent());
    }

    public void show(ImportHistoryJob job) {
        content.removeAllComponents();

        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
        String date = sdf.format(new Date(job.getCreateTime() * 1000L));
        content.add(new H3(date));

        StringBuilder builder = new StringBuilder();
        // The label below is rendered as HTML, so line breaks are written as br tags.
        builder.append("Import error:").append("<br>");
        // The error is escaped so that markup in it shows as text inside the HTML label.
        builder.append(StringEscapeUtils.escapeHtml4(job.getError()));

        if (job.hasResult()) {
            // jobAsHtml appends to this builder, so the count table follows the error text.
            jobAsHtml(job, builder);
        }

        content.add(new Label(builder.toString(), ContentMode.HTML));
        UiUtils.showWindow(this, UI.getCurrent());
    }

    /**
     * Adds a summary section only when the counts it covers add up to more than zero, and within
     * it one row for each count above zero. For example, rejected counts of 0 and 2 invalid
     * addresses give "Failed operations:" with only the "Device address invalid: 2" row.
     */
    private String jobAsHtml(ImportHistoryJob job, StringBuilder builder) {
        builder.append("<br>");

        if (job.getImportedCount() > 0) {
            builder.append("<br>");
            builder.append("Devices provided by import source: ").append(getTotalProvidedDevices(job));
        }

        // The table is turned into HTML by toString at the end and appended to the builder.
        Table table = new Table().withStyle("text-align:left").withStyle("width:230px");
        table.withRow(new Row().withColumn(new Column("<br>"))).withRow(
                new Row().withColumn(new Column("Import source: " + job.getImporterType().toString() + getImporterSourceForJob(job)))
        );
        table.withRow(new Row().withColumn(new Column("Devices provided by import source:  " + getTotalProvidedDevices(job))));

        if (job.getRejectedDeviceCount() + job.getInvalidAddressesCount() > 0) {
            table.withRow(new Row().withColumn(new Column("<br>")))
                    .withRow(new Row().withColumn(new Column("Failed operations:")));

            if (job.getCreateDeviceRejectedCount() > 0) {
                table.withRow(new Row().withColumn(new Column(" - Failed to add devices")).withColumn(new Column(": " + job.getCreateDeviceRejectedCount())));
            }
            if (job.getUpdateDeviceRejectedCount() > 0) {
                table.withRow(new Row().withColumn(new Column(" - Failed to update devices")).withColumn(new Column(": " + job.getUpdateDeviceRejectedCount())));
            }
            if (job.getInvalidAddressesCount() > 0) {
                table.withRow(new Row().withColumn(new Column(" - Device address invalid")).withColumn(new Column(": " + job.getInvalidAddressesCount())));
            }
        }

        if (job.getCreatedCount() + job.getAlreadyPresentCount() + job.getDeletedDeviceCount() > 0) {
            table.withRow(new Row().withColumn(new Column("<br>")))
                    .withRow(new Row().withColumn(new Column("Successful operations:")));

            if (job.getCreatedCount() > 0) {
                table.withRow(new Row().withColumn(new Column(" - New devices added")).withColumn(new Column(": " + job.getCreatedCount())));
            }

            if (job.getAlreadyPresentCount() > 0) {
                table.withRow(new Row().withColumn(new Column(" - Devices already in system")).withColumn(new Column(": " + job.getAlreadyPresentCount())));
            }

            if (job.getDeletedDeviceCount() > 0) {
                table.withRow(new Row().withColumn(new Column(" - Deleted devices")).withColumn(new Column(": " + job.getDeletedDeviceCount())));
            }
        }

        if (job.getUpdatedDeviceCount() > 0) {
            table.withRow(new Row().withColumn(new Column("<br>")))
                    .withRow(new Row().withColumn(new Column("Device updates:")))
                    .withRow(new Row().withColumn(new Column(" - Updated devices")).withColumn(new Column(": " + job.getUpdatedDeviceCount())));
        }

        builder.append(table.toString());
        return builder.toString();
    }

    private String getImporterSourceForJob(ImportHistoryJob job) {
        // A blank source adds nothing. Otherwise it is escaped and put in parentheses, e.g. "a&b"
        // becomes " (a&amp;b)".
        return StringUtils.isNotBlank(job.getImporterSource()) ? " (" + StringEscapeUtils.escapeHtml4(job.getImporterSource()) + ")" :"";
    }

    private int getTotalProvidedDevices(ImportHistoryJob job) {
        return job.getImportedCount();
    }

}
