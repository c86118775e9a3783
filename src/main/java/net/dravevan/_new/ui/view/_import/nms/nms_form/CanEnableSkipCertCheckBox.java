package net.dravevan._new.ui.view._import.nms.nms_form;

import lombok.NonNull;

import org.vaadin.viritin.fields.MCheckBox;

interface CanEnableSkipCertCheckBox {

    /**
     * Check if URL starts with HTTPS.
     * <p>
     * If true, enable skip_certificate_check checkbox.
     * If false, disable skip_certificate_check checkbox, set value to false.
     *
     * @param skipCertCheckBox a MCheckBox
     * @param url              the url to be checked
     */
    default void updateSkipCertificateCheckbox(@NonNull MCheckBox skipCertCheckBox, @NonNull String url) {

        if (url.trim().toLowerCase().startsWith("https")) {
            skipCertCheckBox.setEnabled(true);
        } else {
            skipCertCheckBox.setEnabled(false);
            // The value is cleared as well, so a disabled box never stays checked.
            skipCertCheckBox.setValue(false);
        }
    }
}
