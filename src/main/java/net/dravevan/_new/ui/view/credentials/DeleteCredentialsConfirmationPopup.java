/*
 * Asks the user to confirm deleting credentials, using a ConfirmDialogPopupV3 configured with a
 * fixed title, explanatory text, and Delete and Cancel buttons.
 */
package net.dravevan._new.ui.view.credentials;

import java.io.Serial;

import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.unsorted.ApplicationName;

import org.vaadin.viritin.layouts.MCssLayout;

public class DeleteCredentialsConfirmationPopup extends ConfirmDialogPopupV3 {

    @Serial
    private static final long serialVersionUID = 4512348792534751629L;

    /**
     * Everything is configured once in the constructor and doesn't depend on which credentials are
     * being deleted; the paragraphs are separated by pairs of Br elements inside an MCssLayout.
     */
    public DeleteCredentialsConfirmationPopup() {
        super(ConfirmDialogPopupV3.Configuration.builder()
                .title("Delete these credentials?")
                .descriptionLayout(
                        new MCssLayout()
                                .add(new Span("Deleting these credentials will remove them from " + ApplicationName.VALUE + "."))
                                .add(new Br())
                                .add(new Br())
                                .add(new Span("Any devices using them these credentials will be re-discovered."))
                                .add(new Br())
                                .add(new Br())
                                .add(new Span("Any devices these credentials were bound to will be switched to 'Discover' credential method, all will be re-discovered."))
                )
                .confirmBtnCaption("Delete")
                .cancelBtnCaption("Cancel")
                .build());
    }
}
