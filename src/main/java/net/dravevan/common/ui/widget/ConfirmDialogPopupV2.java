package net.dravevan.common.ui.widget;

import com.vaadin.shared.ui.ContentMode;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

import org.vaadin.viritin.label.MLabel;

/**
 * The older confirmation dialog, whose description is given as HTML. It closes when either button
 * is pressed.
 */
public class ConfirmDialogPopupV2 extends ConfirmDialogPopupV3 {

    private static final long serialVersionUID = -3263693591123289355L;

    public ConfirmDialogPopupV2(Configuration configuration) {
        super(ConfirmDialogPopupV3.Configuration.builder()
                .title(configuration.getTitle())
                .descriptionLayout(new MLabel(configuration.getDescriptionAsHtml(), ContentMode.HTML))
                .build());
    }

    public void setConfirmationListener(ConfirmationListener confirmationListener) {
        super.setConfirmationListener(() -> {
            close();
            confirmationListener.onConfirm();
        });
    }

    /**
     * What the dialog shows.
     */
    @Getter
    @Builder
    public static class Configuration implements Serializable {

        private static final long serialVersionUID = 6693311689519451306L;

        private final String title;

        private final String descriptionAsHtml;
    }

    /**
     * Told when the user confirmed.
     */
    @FunctionalInterface
    public interface ConfirmationListener extends Serializable {

        void onConfirm();
    }
}
