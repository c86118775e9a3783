/*
 * Renders a notification send result as an HTML table with one row per sender result, in the order
 * getSenderResults returns them. Each row has three cells: the sender type's name, a literal " : "
 * separator, and then either the success or the error message.
 */
package net.dravevan.ui.widget.notification;

import lombok.NonNull;

import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.table.TableDataElement;
import net.dravevan.common.ui.html.element.table.TableElement;
import net.dravevan.common.ui.html.element.table.TableRowElement;
import net.dravevan.dto.NotificationSendResult;

public class NotificationSendResultRepresentation {

    public static TableElement toHtml(@NonNull final NotificationSendResult result) {
        final TableElement table = new TableElement();

        // The isOk flag of each sender result picks which message is shown, and a result with no
        // sender results yields an empty table.
        for (NotificationSendResult.SenderResult senderResult : result.getSenderResults()) {
            table.withContent(
                    new TableRowElement()
                            .withContent(new TableDataElement()
                                    .withContent(TextElement.of(senderResult.getSenderType().getName())))
                            .withContent(new TableDataElement()
                                    .withContent(TextElement.of(" : ")))
                            .withContent(new TableDataElement()
                                    .withContent(TextElement.of(
                                            senderResult.isOk() ? senderResult.getSuccessMessage() : senderResult.getErrorMessage()))));
        }

        return table;
    }

}
