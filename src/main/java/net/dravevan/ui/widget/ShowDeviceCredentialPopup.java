/*
 * Displays a device credential's username with either its password or its SSH key, in a popup that
 * stays open when the mouse leaves it. The constructor builds a fixed heading above an empty body
 * layout. show() stores the bean, rebuilds only the body and opens the popup. If high security
 * mode is on, show() instead posts a notification. closeOnSecurityEnabled() hides the popup when
 * the given ID matches the bean last passed to show().
 */
package net.dravevan.ui.widget;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.util.Objects;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.data.schema.credentials.CredentialsType;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class ShowDeviceCredentialPopup extends PopupView {

    private static final long serialVersionUID = 3896687988208458124L;

    private final MVerticalLayout bodyLayout;

    private DeviceCredentialBean deviceCredentialBean;

    public ShowDeviceCredentialPopup() {
        // The popup content is an MVerticalLayout, which getMainLayout() relies on when it casts
        // getPopupComponent() back to that type.
        super(null, new MVerticalLayout());

        setHideOnMouseOut(false);

        this.bodyLayout = new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false);

        getMainLayout()
                .add(new H2("Device credentials"), Alignment.MIDDLE_CENTER)
                .add(bodyLayout)
                .withSpacing(false);
    }

    /**
     * Shows popup with provided form of content
     *
     * @param deviceCredentialBean content to show in popup
     */
    public void show(DeviceCredentialBean deviceCredentialBean) {

        // The bean is stored before the security check, so closeOnSecurityEnabled() matches the
        // latest request even when nothing was displayed.
        this.deviceCredentialBean = deviceCredentialBean;

        // In high security mode, show() leaves the body and visibility unchanged and only posts
        // the notification.
        if (deviceCredentialBean.getHighSecurityMode()) {
            UiUtils.showSanitizedNotification("Info",
                    "Cannot show cleartext password because high security mode is enabled",
                    Notification.Type.ASSISTIVE_NOTIFICATION);
            return;
        }

        // Clearing first keeps repeated show() calls from stacking rows from earlier credentials.
        bodyLayout.removeAllComponents();

        MVerticalLayout verticalLayout = new MVerticalLayout()
                .withSpacing(false)
                .withMargin(false)
                .withUndefinedSize();

        bodyLayout.add(verticalLayout, Alignment.MIDDLE_CENTER);

        verticalLayout.addComponent(new MHorizontalLayout()
                .add(new MLabel("Username:"))
                .add(new MLabel(Objects.nonNull(deviceCredentialBean.getUsername()) ? deviceCredentialBean.getUsername() : "-")));

        // Every type string other than USERNAME_SSH gets a password row, with "-" for a null
        // password; USERNAME_SSH shows the key instead.
        if (!deviceCredentialBean.getType().equals(CredentialsType.USERNAME_SSH.toString())) {
            verticalLayout.addComponent(new MHorizontalLayout()
                    .add(new MLabel("Password:"))
                    .add(new MLabel(Objects.nonNull(deviceCredentialBean.getPassword()) ? deviceCredentialBean.getPassword() : "-")
                            .withStyleName("word-break-all", "show-password-popup")));
        } else {
            // The key is shown as preformatted text inside a 500px-high panel, so line breaks in a
            // long key are kept.
            verticalLayout.add(new MVerticalLayout()
                    .add(new MLabel("SSH key:"))
                    .add(new MPanel().withContent(new MVerticalLayout()
                            .add(new MLabel(deviceCredentialBean.getSshKey())
                                    .withContentMode(ContentMode.PREFORMATTED)
                                    .withStyleName("word-break-all", "show-password-popup"))
                            .withMargin(false)
                    ).withHeight("500px"))
                    .withMargin(false));
        }

        this.setPopupVisible(true);
    }

    private MVerticalLayout getMainLayout() {
        return (MVerticalLayout) this.getContent().getPopupComponent();
    }

    /**
     * A null stored bean or ID never matches, so the popup stays as it is.
     */
    public void closeOnSecurityEnabled(Long credentialId) {
        if (deviceCredentialBean != null
                && deviceCredentialBean.getId() != null
                && deviceCredentialBean.getId().equals(credentialId)) {
            this.setPopupVisible(false);
        }
    }

    @Getter
    @Builder
    public static class DeviceCredentialBean {
        private final Long id;
        private final String username;
        @NonNull
        private final Boolean highSecurityMode;
        private final String password;
        private final String sshKey;
        private final String type;
    }
}
