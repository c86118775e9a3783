/*
 * Builds a full-width text field for a server address and binds it to any bean with server URL
 * accessors. The caption and length limit come from a ServerUrlConfiguration, whose maxLength
 * defaults to 255 when only the caption is set.
 */
package net.dravevan._new.ui.view._import.nms.nms_form.field;

import com.vaadin.data.BeanValidationBinder;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.HasServerUrl;
import net.dravevan.common.ui.validator.UrlValidator;

import org.vaadin.viritin.fields.MTextField;

/**
 * <code>ServerUrlBuilder</code>
 *
 * Builder class for server url field
 *
 * @param <T> must implement {@link HasServerUrl}
 */
public final class ServerUrlBuilder<T extends HasServerUrl> {

    public MTextField buildServerURLField(@NonNull ServerUrlConfiguration configuration, @NonNull BeanValidationBinder<T> binder) {

        MTextField serverURLField = new MTextField(configuration.getServerUrlCaption()).withFullWidth();
        serverURLField.setMaxLength(configuration.getMaxLength());

        // The required check precedes the URL validator. Unlike the credential builders, the
        // setter stores the text untrimmed.
        binder.forField(serverURLField)
                .asRequired(configuration.getServerUrlCaption() + " is required")
                .withValidator(new UrlValidator(
                        configuration.getServerUrlCaption() + " must be a valid hostname, IPv4 or IPv6 address")
                )
                .bind(bi -> bi.getServerURL(),
                        (bi, s) -> bi.setServerURL(s));

        return serverURLField;
    }
}
