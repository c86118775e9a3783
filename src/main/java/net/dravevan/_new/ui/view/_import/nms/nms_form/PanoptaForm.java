/*
 * Builds the Panopta connection form, where the only user input is a key field bound through
 * TokenBuilder to a PanoptaBean. The aggregator URL is shown as a fixed read-only value, and there
 * is no skip-certificate checkbox.
 */
package net.dravevan._new.ui.view._import.nms.nms_form;

import lombok.NonNull;

import net.dravevan._new.ui.view._import.nms.nms_form.bean.PanoptaBean;
import net.dravevan._new.ui.view._import.nms.nms_form.field.TokenBuilder;
import net.dravevan.common.ui.components.html.bold.Bold;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MFormLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

final class PanoptaForm extends AbstractNMSForm<PanoptaBean> {

    private static final long serialVersionUID = -667883146108090875L;

    @java.lang.SuppressWarnings("all")
    PanoptaForm(@NonNull final Class<PanoptaBean> clazz, @NonNull final Role role, @NonNull final DravevanApi dravevanApi) {
        super(clazz, role, dravevanApi);
    }

    @Override
    PanoptaBean getEmptyBean() {
        return new PanoptaBean();
    }

    @Override
    public void build() {
        // Clearing first keeps repeated build calls from adding the heading and layout twice.
        removeAllComponents();
        MTextField apiField = new TokenBuilder<PanoptaBean>()
                .buildTokenField("OnSight Key", getBinder());

        withFullWidth();
        withMargin(false);
        withSpacing(true);

        add(new Bold("Connection details:"));
        add(new MFormLayout().withMargin(false)
                .with(new MTextField()
                        .withFullWidth()
                        .withReadOnly(true)
                        .withRequiredIndicatorVisible(true)
                        .withCaption("Panopta aggregator URL")
                        .withValue("https://aggregator2.panopta.com/v2/ncm_device_inventory"))
                .with(apiField));
    }
}
