/*
 * A popup form that edits an API token's description and its credentials-access flag. edit()
 * stores a snapshot of the token in apiTokenBean and binds a copy of it to the binder, so the form
 * fields change only the copy. onSubmit validates the copy and compares it with the snapshot. Only
 * when they differ does it call the token endpoint, and on success it notifies the edited
 * listener. While the popup is visible it is registered for application events, so it refreshes
 * its snapshot when its own token is updated and closes when that token is deleted.
 */
package net.dravevan._new.ui.view.user_management.api_token;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;

import java.io.Serializable;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeletedEvent;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdateCommand;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdatedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.data.DravevanUser;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.data.AbstractDravevanEvent;

import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class ApiTokenEditPopup extends AbstractCustomPopup implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 7717632197349324344L;

    private static final String HEADER = "Edit API token";

    /**
     * Both values are read from the current DravevanUI once, when the popup is constructed, so
     * construction needs a current UI.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private final transient DravevanApi dravevanApi = DravevanUI.getCurrent().getDravevanApi();
    private final BeanValidationBinder<ApiTokenBean> binder = new BeanValidationBinder<>(ApiTokenBean.class);
    private ApiTokenEditedListener apiTokenEditedListener;
    private MTextField descriptionTextField;
    /**
     * This is the unchanged snapshot of the token being edited. It stays null until edit() runs,
     * and both onEvent and onSubmit dereference it.
     */
    private ApiTokenBean apiTokenBean;

    public ApiTokenEditPopup(@NonNull final EventListenersRegister eventListenersRegister) {
        // The intersection cast makes the lambda serializable along with the popup. Registering
        // only while the popup is shown means a hidden popup receives no events.
        addPopupVisibilityListener((PopupView.PopupVisibilityListener & Serializable) event -> {
            if (event.isPopupVisible()) {
                eventListenersRegister.addEventListener(this);
            } else {
                eventListenersRegister.removeEventListener(this);
            }
        });
    }

    @Override
    public void onEvent(final AbstractDravevanEvent event) {
        if (event instanceof ApiTokenUpdatedEvent) {
            final ApiTokenUpdatedEvent updatedEvent = (ApiTokenUpdatedEvent)event;
            // Ids are boxed Longs, so they are compared with Objects.equals rather than reference
            // equality.
            if (Objects.equals(updatedEvent.getIdentity().getId(), apiTokenBean.getId())) {
                apiTokenBean = ApiTokenBean.builder()
                        .id(updatedEvent.getIdentity().getId())
                        .description(updatedEvent.getDescription())
                        .allowAccessToCredentials(updatedEvent.isAllowAccessToCredentials())
                        .build();
                // Binding a fresh copy drops any unsaved field edits in favour of the updated
                // values. The snapshot and the bound copy then match, so isModified stays false
                // until the user changes a field again.
                binder.setBean(apiTokenBean.copy());

                UiUtils.showSanitizedNotification("Info", "API token has been updated", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        } else if(event instanceof ApiTokenDeletedEvent) {
            final ApiTokenDeletedEvent deletedEvent = (ApiTokenDeletedEvent)event;
            // A delete event can carry several removed tokens, and the popup closes if any of them
            // has this token's id.
            if (deletedEvent.getSuccessfulRemovals().stream()
                    .map(Identity::getId)
                    .anyMatch(apiTokenId -> Objects.equals(apiTokenId, apiTokenBean.getId()))) {
                setPopupVisible(false);
                UiUtils.showSanitizedNotification("Info", "API token has been deleted", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        }
    }

    protected void onSubmit() {
        final BinderValidationStatus<ApiTokenBean> bindingResult = binder.validate();

        if (bindingResult.isOk()) {
            final ApiTokenBean bean = binder.getBean();

            // Equality covers id, description and flag. For example, if only the checkbox is
            // toggled on and then off again, the copy equals the snapshot and nothing is sent.
            if (apiTokenBean.isModified(bean)) {
                final Result<?> result = dravevanApi.getApiTokenEndpoint().update(
                        ApiTokenUpdateCommand.builder()
                                .identity(Identity.of(bean.getId()))
                                .description(bean.getDescription())
                                .allowAccessToCredentials(bean.isAllowAccessToCredentials())
                                .build(),
                        dravevanUser.copy());

                setPopupVisible(false);

                // On failure the error details are shown as a warning and the listener is not
                // called. On success the listener must already be set, because it is called here
                // without a check.
                if (result.isSuccess()) {
                    apiTokenEditedListener.onEdited(bean.getId());
                } else {
                    UiUtils.showSanitizedNotification("Warning", result.error().getDetails(), Notification.Type.WARNING_MESSAGE);
                }
            } else {
                UiUtils.showSanitizedNotification("API token", "Nothing to update", Notification.Type.ASSISTIVE_NOTIFICATION);
            }

            setPopupVisible(false);
        } else {
            // When validation fails the popup stays open and focus returns to the description
            // field.
            descriptionTextField.focus();
        }
    }

    @Override
    protected Component getHeader() {
        return new MVerticalLayout(
                new H2(HEADER))
                .withUndefinedSize()
                .withMargin(false);
    }

    @Override
    protected Component getBody() {
        // The field is kept in a member so onSubmit can focus it. It is created here, so getBody
        // must run before any failed submit.
        descriptionTextField = new MTextField()
                .withFullWidth()
                .withCaption("Description");
        // Limits input in the browser to 255 characters.
        descriptionTextField.setMaxLength(255);

        final MCheckBox allowAccessToCredentialsCheckBox = new MCheckBox("Allow access to credentials");

        // A null description is shown as an empty field. Clearing the field writes null back, so a
        // token with no description still compares equal to its snapshot.
        binder.forField(descriptionTextField)
                .withNullRepresentation("")
                .bind(ApiTokenBean::getDescription, ApiTokenBean::setDescription);

        binder.forField(allowAccessToCredentialsCheckBox)
                .bind(ApiTokenBean::isAllowAccessToCredentials, ApiTokenBean::setAllowAccessToCredentials);

        return new MVerticalLayout()
                .withWidth("300px")
                .add(descriptionTextField)
                .add(allowAccessToCredentialsCheckBox)
                .withMargin(false);
    }

    public void edit(final ApiTokenDto apiTokenDto) {
        apiTokenBean = ApiTokenBean.builder()
                .id(apiTokenDto.getIdentity().getId())
                .description(apiTokenDto.getDescription())
                .allowAccessToCredentials(apiTokenDto.isAllowAccessToCredentials())
                .build();
        binder.setBean(apiTokenBean.copy());
        setPopupVisible(true);
    }

    public void setApiTokenEditedListener(final ApiTokenEditedListener apiTokenEditedListener) {
        this.apiTokenEditedListener = apiTokenEditedListener;
    }

    /**
     * Lombok generates equals over all three fields, and isModified relies on that equality.
     */
    @Builder
    @Getter
    @Setter
    @EqualsAndHashCode
    @AllArgsConstructor(access = AccessLevel.PACKAGE)
    private static class ApiTokenBean implements Serializable {

        private static final long serialVersionUID = -112622131545333902L;

        private Long id;
        private String description;
        private boolean allowAccessToCredentials;

        boolean isModified(@NonNull final ApiTokenBean bean) {
            return !Objects.equals(bean, this);
        }

        /**
         * Every field is either a Long, a String or a primitive, so this shallow copy can be
         * edited without affecting the original.
         */
        ApiTokenBean copy() {
            return ApiTokenBean.builder()
                    .id(id)
                    .description(description)
                    .allowAccessToCredentials(allowAccessToCredentials)
                    .build();
        }
    }

    @FunctionalInterface
    public interface ApiTokenEditedListener extends Serializable {
        /**
         * Called with the id of the token after its update has succeeded.
         */
        void onEdited(@NonNull Long apiTokenId);
    }
}
