/*
 * Builds an HTML element tree that summarises a bulk device update and shows it as an assistive
 * notification titled "Info". When all devices updated, one span reports the updated count.
 * Otherwise a span reports "updated of total", then a line break and a 450px left-aligned table
 * with one row for each non-zero failure category. The finished tree goes to
 * UiUtils.showSanitizedNotification.
 */
package net.dravevan.ui.notification;

import com.vaadin.ui.Notification;

import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.html.common.style.EHTMLElementStyle;
import net.dravevan.common.ui.html.common.type.EHTMLElementStylePropertyType;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.SpanElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.html.element.table.TableDataElement;
import net.dravevan.common.ui.html.element.table.TableElement;
import net.dravevan.common.ui.html.element.table.TableRowElement;
import net.dravevan.service.device.dto.DevicesUpdateResult;

/**
 * Update result notification.
 *
 */
public final class MultiDeviceUpdateResultNotification {

    /**
     * The notification utility
     *
     * @param result
     *         result object to show
     */
    public static void show(@NonNull DevicesUpdateResult result) {
        // Root element handed to the notification; both branches fill it before display.
        DivElement div = new DivElement();

        // Only this flag picks the branch; the category counts below are not checked to add up to
        // the total.
        if (result.haveAllDevicesUpdated()) {
            //  div
            div.withContent(new SpanElement()
                    .withContent(TextElement.of(result.getUpdatedDevicesCount() + " device(s) have been updated")));
        } else {
            //  table
            final TableElement table = new TableElement()
                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.WIDTH, "450px"))
                    .withStyle(EHTMLElementStyle.of(EHTMLElementStylePropertyType.TEXT_ALIGN, "left"));

            //  div
            div.withContent(
                    //  span
                    new SpanElement()
                            //  text
                            .withContent(TextElement.of(result.getUpdatedDevicesCount() + " of " +
                                    result.getTotalDevicesCount() + " device(s) have been updated"))
                            //  breakLine
                            .withContent(new LineBreakElement())
                            //  table
                            .withContent(table)
            );

            // A row is added only when its count is above zero, so zero counts leave no row, and
            // if all four are zero the table stays empty under the summary line. Example: 3 not
            // required and 0 not found gives the single row " - update not required" / ": 3".
            if (result.getUpdateNotRequiredCount() > 0) {
                // Each row has a label cell and a cell holding ": " plus the count.
                table.addContent(new TableRowElement()
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(" - update not required"))
                        )
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(": " + result.getUpdateNotRequiredCount())))
                );
            }
            // Rows follow this fixed order: not required, not found, zone not found, same
            // addresses.
            if (result.getNotFoundDevicesCount() > 0) {
                table.addContent(new TableRowElement()
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(" - not found in database"))
                        )
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(": " + result.getNotFoundDevicesCount())))
                );
            }
            if (result.getZoneNotFoundDevicesCount() > 0) {
                table.addContent(new TableRowElement()
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(" - new zone not found in database"))
                        )
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(": " + result.getZoneNotFoundDevicesCount())))
                );
            }
            // Counts devices whose target zone already holds a device with the same address.
            if (result.getAlreadyExistInZoneDevicesCount() > 0) {
                table.addContent(new TableRowElement()
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(" - new zone contains devices with same addresses"))
                        )
                        .withContent(new TableDataElement()
                                .withContent(TextElement.of(": " + result.getAlreadyExistInZoneDevicesCount())))
                );
            }
        }

        // Runs after either branch, so both outcomes are shown with the same title and
        // notification type.
        UiUtils.showSanitizedNotification("Info", div, Notification.Type.ASSISTIVE_NOTIFICATION);
    }
}
