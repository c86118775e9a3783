/*
 * Builds a checkbox bound to a bean's skip-certificate flag, with a fixed caption and no
 * validators.
 */
package net.dravevan._new.ui.view._import.nms.nms_form.field;

import com.vaadin.data.BeanValidationBinder;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasSkipCertificate;

import org.vaadin.viritin.fields.MCheckBox;

/**
 * <code>SkipCertificateBuilder</code>
 *
 * Builder class for skip certificate checkbox
 * @param <T> must implement {@link HasSkipCertificate}
 */
public final class SkipCertificateBuilder<T extends HasSkipCertificate> {
    public MCheckBox buildSkipCertCheckBox(@NonNull BeanValidationBinder<T> binder) {

        MCheckBox skipCertCheckBox = new MCheckBox("Do not check HTTPS certificate");
        // Starts disabled, so the user cannot toggle it until other code enables it. The binder
        // still shows the bean's current flag.
        skipCertCheckBox.setEnabled(false);

        binder.forField(skipCertCheckBox)
                .bind(HasSkipCertificate::isSkipCertificateCheck, HasSkipCertificate::setSkipCertificateCheck);

        return skipCertCheckBox;
    }
}
