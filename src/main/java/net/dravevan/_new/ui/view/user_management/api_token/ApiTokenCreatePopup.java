/*
 * Shows a popup where the user enters a description and a credentials access flag, then creates an
 * API token through the API endpoint. getBody builds the fields and binds them to an ApiTokenBean;
 * reset installs a fresh bean; onSubmit validates, sends the create command with a copy of the
 * current user, then reports the outcome. getBody must run before reset or onSubmit, because both
 * use the field it assigns. Reset must run before onSubmit so the binder has a bean to read.
 */
package net.dravevan._new.ui.view.user_management.api_token;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import java.io.Serializable;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreateCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * User management >> API tab >> API Token Create Popup
 */
public class ApiTokenCreatePopup extends AbstractCustomPopup {

    private static final long serialVersionUID = -2935522802298107109L;

    private static final String HEADER = "Create new Api token";

    /**
     * Both user fields read DravevanUI.getCurrent() during construction, so the popup must be
     * created while a DravevanUI is current. The API handle is transient and is left out when the
     * popup is serialized.
     */
    private final transient DravevanApi dravevanApi = DravevanUI.getCurrent().getDravevanApi();

    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    /**
     * The binder validates the fields in onSubmit, and its bean is replaced on every reset.
     */
    private final BeanValidationBinder<ApiTokenBean> binder = new BeanValidationBinder<>(ApiTokenBean.class);

    private MTextField descriptionTextField;

    /**
     * Called after a successful create without a null check, so it must be set before a submit can
     * succeed.
     */
    private ApiTokenCreatedListener apiTokenCreatedListener;

    protected void onSubmit() {
        if (binder.validate().isOk()) {
            final ApiTokenBean apiTokenBean = binder.getBean();
            final Result<Identity> result = dravevanApi
                    .getApiTokenEndpoint()
                    .create(ApiTokenCreateCommand
                            .builder()
                            .description(apiTokenBean.getDescription())
                            .allowAccessToCredentials(apiTokenBean.isAllowAccessToCredentials())
                            .build(), dravevanUser.copy());
            // The popup closes whether or not creation succeeded; a failure is reported afterwards
            // as a notification.
            setPopupVisible(false);
            if (result.isSuccess()) {
                apiTokenCreatedListener.onCreated();
            } else {
                UiUtils.showSanitizedNotification("Warning", result.error().getDetails(), Notification.Type.WARNING_MESSAGE);
            }
        } else {
            // When validation fails, nothing is sent and the popup stays open with focus on the
            // description.
            descriptionTextField.focus();
        }
    }

    protected void reset() {
        descriptionTextField.focus();
        // A fresh bean clears both fields: the null description shows as an empty string, and the
        // checkbox starts unchecked from the boolean default.
        binder.setBean(new ApiTokenBean());
    }

    @Override
    protected Component getHeader() {
        return new MVerticalLayout(
                new H2(HEADER)
        ).withUndefinedSize().withMargin(false);
    }

    @Override
    protected Component getBody() {
        descriptionTextField = new MTextField()
                .withFullWidth()
                .withCaption("Description");
        // Limits input to 255 characters in the field itself.
        descriptionTextField.setMaxLength(255);

        final MCheckBox allowAccessToCredentialsCheckbox = new MCheckBox("Allow access to credentials");

        // Empty text maps to a null description and back, so a cleared field stores null in the
        // bean.
        binder.forField(descriptionTextField)
                .withNullRepresentation("")
                .bind(ApiTokenBean::getDescription, ApiTokenBean::setDescription);
        binder.forField(allowAccessToCredentialsCheckbox)
                .bind(ApiTokenBean::isAllowAccessToCredentials, ApiTokenBean::setAllowAccessToCredentials);

        return new MVerticalLayout().withWidth("300px")
                .add(descriptionTextField).add(allowAccessToCredentialsCheckbox)
                .withMargin(false);
    }

    public void setApiTokenCreatedListener(final ApiTokenCreatedListener apiTokenCreatedListener) {
        this.apiTokenCreatedListener = apiTokenCreatedListener;
    }

    @FunctionalInterface
    public interface ApiTokenCreatedListener extends Serializable {
        void onCreated();
    }

    /**
     * A plain mutable holder that the binder reads and writes through the getter and setter pairs;
     * each reset backs the form with a new instance.
     */
    private static class ApiTokenBean {

        private String description;

        private boolean allowAccessToCredentials;

        public String getDescription() {
            return this.description;
        }

        public boolean isAllowAccessToCredentials() {
            return this.allowAccessToCredentials;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public void setAllowAccessToCredentials(final boolean allowAccessToCredentials) {
            this.allowAccessToCredentials = allowAccessToCredentials;
        }
    }
}
