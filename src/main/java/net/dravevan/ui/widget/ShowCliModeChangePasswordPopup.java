/*
 * Popup that shows a CLI mode-change password, and its auth method when one is set, under a title
 * taken from an optional caption. Each call to show rebuilds the body form and opens the popup,
 * unless high security mode is set; in that case only a notification appears and the popup is left
 * unchanged. The last bean passed in is kept so closeOnSecurityEnabled can hide the popup when the
 * given id matches that bean's id.
 */
package net.dravevan.ui.widget;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;

import org.apache.commons.lang3.StringUtils;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.core_api.shared.CliModeChangeAuthMethod;

public class ShowCliModeChangePasswordPopup extends PopupView {
    private static final long serialVersionUID = -2306698372429422206L;

    private final MVerticalLayout bodyLayout;
    private final H2 titleLabel = new H2().withValue("Cli mode change password");
    private CliModeChangePasswordBean cliModeChangePasswordBean;

    public ShowCliModeChangePasswordPopup() {
        // The popup component is the vertical layout that getMainLayout later casts back to add
        // the title and body.
        super(null, new MVerticalLayout());
        // Keeps the popup open when the mouse pointer leaves it.
        setHideOnMouseOut(false);

        bodyLayout = new MVerticalLayout().withSpacing(false).withMargin(false);

        getMainLayout()
                .add(titleLabel, Alignment.MIDDLE_CENTER)
                .add(bodyLayout)
                .withSpacing(false);
    }

    /**
     * Show cli mode change password popup with the given caption
     */
    public void show(final String caption, final @NonNull CliModeChangePasswordBean cliModeChangePasswordBean) {
        this.cliModeChangePasswordBean = cliModeChangePasswordBean;
        // A null or empty caption falls back to the default title; the title stays set for later
        // calls to the single-argument show.
        this.titleLabel.withValue(String.format("%s",
                StringUtils.isEmpty(caption)
                        ? "Cli mode change password"
                        : caption));
        show(cliModeChangePasswordBean);
    }

    public void show(final @NonNull CliModeChangePasswordBean cliModeChangePasswordBean) {
        this.cliModeChangePasswordBean = cliModeChangePasswordBean;
        // highSecurityMode cannot be null because the builder rejects it, so unboxing it here does
        // not throw.
        if (cliModeChangePasswordBean.getHighSecurityMode()) {
            UiUtils.showSanitizedNotification("Info", "Cannot show cleartext password because high security mode is enabled", Notification.Type.ASSISTIVE_NOTIFICATION);
        } else {
            // Removes the previous form so repeated calls do not pile up content.
            bodyLayout.removeAllComponents();
            MVerticalLayout wrapper = new MVerticalLayout()
                    .withMargin(false)
                    .withSpacing(false)
                    .withUndefinedSize();
            bodyLayout.add(wrapper, Alignment.MIDDLE_CENTER);

            final MFormLayout formLayout = new MFormLayout().withMargin(false);

            // With an auth method, the password row appears only for MODE_CHANGE_PASSWORD; with no
            // auth method, the password is shown alone.
            if (cliModeChangePasswordBean.getAuthMethod() != null) {
                formLayout.with(new MLabel().withCaption("Auth method:").withValue(cliModeChangePasswordBean.getAuthMethod().toString()));

                if (cliModeChangePasswordBean.getAuthMethod() == CliModeChangeAuthMethod.MODE_CHANGE_PASSWORD) {
                    formLayout.with(buildPasswordLabel(cliModeChangePasswordBean));
                }
            } else {
                formLayout.with(buildPasswordLabel(cliModeChangePasswordBean));
            }

            wrapper.add(formLayout);

            setPopupVisible(true);
        }
    }

    private MLabel buildPasswordLabel(CliModeChangePasswordBean cliModeChangePasswordBean) {
        this.cliModeChangePasswordBean = cliModeChangePasswordBean;
        return new MLabel()
                .withCaption("Password:")
                .withValue(cliModeChangePasswordBean.getPassword())
                .withStyleName("word-break-all", "show-password-popup");
    }

    private MVerticalLayout getMainLayout() {
        return (MVerticalLayout) getContent().getPopupComponent();
    }

    public void closeOnSecurityEnabled(final Long id) {
        // If either id is null, or the ids differ, the popup stays open.
        if (this.cliModeChangePasswordBean != null && this.cliModeChangePasswordBean.getId() != null && this.cliModeChangePasswordBean.getId().equals(id)) {
            this.setPopupVisible(false);
        }
    }

    @Builder
    @Getter
    public static class CliModeChangePasswordBean {
        private final CliModeChangeAuthMethod authMethod;
        private final String password;
        private final Long id;
        /**
         * Lombok adds a null check for this field to the generated constructor, so building
         * without highSecurityMode throws.
         */
        @NonNull
        private final Boolean highSecurityMode;

    }


}
