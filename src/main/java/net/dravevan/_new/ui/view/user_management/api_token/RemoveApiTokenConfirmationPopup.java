/*
 * Asks the user to confirm removal of one or more API tokens and, on submit, deletes them through
 * the API token endpoint. remove() stores the tokens and builds the popup before showing it, so
 * the body's message matches how many tokens were chosen. Success is reported to the owner through
 * the removed listener, while a failed result shows a warning with the error details; the popup is
 * hidden in both cases.
 */
package net.dravevan._new.ui.view.user_management.api_token;

import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.Collection;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteCommand;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeleteUseCaseResult;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.lang.Result;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

public class RemoveApiTokenConfirmationPopup extends AbstractCustomPopup {

    private static final long serialVersionUID = -9204214390009345632L;

    private static final String HEADER = "Token removal confirmation";

    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private transient final DravevanApi dravevanApi = DravevanUI.getCurrent().getDravevanApi();

    private ApiTokensRemovedListener apiTokensRemovedListener;
    private Collection<ApiTokenDto> apiTokenDtos;

    /**
     * Identities are collected into a set, so a token passed twice is sent once; the delete runs
     * with a copy of the user.
     */
    protected void onSubmit() {
        Result<ApiTokenDeleteUseCaseResult> result =
                dravevanApi.getApiTokenEndpoint().delete(
                        ApiTokenDeleteCommand.builder()
                                .identities(
                                        apiTokenDtos.stream()
                                                .map(ApiTokenDto::getIdentity)
                                                .collect(Collectors.toSet())
                                )
                                .build(),
                        dravevanUser.copy());

        if (result.isSuccess()) {
            // The listener must have been set before submit, and receives the same collection that
            // was given to remove().
            apiTokensRemovedListener.onRemoved(apiTokenDtos);
        } else {
            UiUtils.showSanitizedNotification(
                    "Warning",
                    result.error().getDetails(),
                    Notification.Type.WARNING_MESSAGE);
        }
        setPopupVisible(false);
    }

    @Override
    protected Component getHeader() {
        return new MVerticalLayout(new H2(HEADER)).withUndefinedSize().withMargin(false);
    }

    @Override
    protected Component getBody() {
        MLabel deleteMessage = new MLabel();
        // For example, three tokens give "remove 3 tokens?", while one token gives the singular
        // message.
        if (apiTokenDtos.size() > 1) {
            deleteMessage.withContent("Are you sure you want to remove " + apiTokenDtos.size() + " tokens?");
        } else {
            deleteMessage.withContent("Are you sure you want to remove token?");
        }

        return new MVerticalLayout()
                .withWidth("300px")
                .add(deleteMessage)
                .withMargin(false);
    }

    public void remove(Collection<ApiTokenDto> apiTokenDtos) {
        // The tokens must be stored before build(), because getBody reads them to compose the
        // message.
        this.apiTokenDtos = apiTokenDtos;
        build();
        setPopupVisible(true);
    }

    public void setApiTokensRemovedListener(final ApiTokensRemovedListener apiTokensRemovedListener) {
        this.apiTokensRemovedListener = apiTokensRemovedListener;
    }

    @FunctionalInterface
    public interface ApiTokensRemovedListener extends Serializable {
        void onRemoved(@NonNull Collection<ApiTokenDto> apiTokenIdentities);
    }

}
