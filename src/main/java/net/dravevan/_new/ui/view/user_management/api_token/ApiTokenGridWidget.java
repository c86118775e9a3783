/*
 * Shows the current user's API tokens in a multi-select grid and lets them add, edit, remove and
 * comment on tokens. Rows are paged through the nested provider, which asks the API token endpoint
 * for a page and a count on behalf of the user taken from the current UI. The widget registers
 * itself with the event register when constructed and unregisters on detach. Token create, update
 * and delete events, and comment events on tokens, refresh the rows; a delete also clears the
 * selection and closes every open comment window. Comment windows opened from the header button or
 * from a row icon share one config built in build() and are tracked in a concurrent set until they
 * close.
 */
package net.dravevan._new.ui.view.user_management.api_token;

import com.google.common.collect.Sets;
import com.vaadin.data.ValueProvider;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.api_token.adapter.web.vaadin.dto.ApiTokenDto;
import net.dravevan._new.application.api_token.use_case.api_token_create.ApiTokenCreatedEvent;
import net.dravevan._new.application.api_token.use_case.api_token_delete.ApiTokenDeletedEvent;
import net.dravevan._new.application.api_token.use_case.api_token_list.ApiTokenListCommand;
import net.dravevan._new.application.api_token.use_case.api_token_update.ApiTokenUpdatedEvent;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.CopyToClipboardComponent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.common.ui.widget.grid.converter.BooleanConverter;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.system.ApiTokenEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.unsorted.event.CommentEvent;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class ApiTokenGridWidget extends GridWidget<ApiTokenDto> implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 3035661149907553813L;

    /**
     * Both fields are read from the current UI when the widget is constructed, so it must be
     * created on a thread where DravevanUI.getCurrent() is set.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    /**
     * Being transient, this field is not kept when the session is serialized and is null
     * afterwards, which is why the comment column falls back to the current UI.
     */
    private transient final DravevanApi dravevanApi = DravevanUI.getCurrent().getDravevanApi();
    private final EventListenersRegister eventListenersRegister;
    private final VaadinUserManagementService managementService;
    private final VaadinCommentService vaadinCommentService;
    /**
     * Holds comment windows that are open from this grid: each is added when shown and removed by
     * its own close listener. A concurrent set lets the loops that close windows run while those
     * close listeners remove entries from the same set, without a ConcurrentModificationException.
     */
    private Set<CommentWindow<ApiTokenDto>> commentWindows = Sets.newConcurrentHashSet();
    /**
     * Shared by every comment window opened here. It is assigned in build(), so it stays null
     * until the constructor has run build().
     */
    private CommentWindow.Config<ApiTokenDto> config;


    public ApiTokenGridWidget(@NonNull EventListenersRegister eventListenersRegister,
                              @NonNull VaadinUserManagementService managementService,
                              @NonNull VaadinCommentService vaadinCommentService) {
        // The provider reads the current user and API from the current UI in its own field
        // initialisers, so it needs no constructor arguments.
        super(new ApiTokenProvider());

        this.eventListenersRegister = eventListenersRegister;
        this.managementService = managementService;
        this.vaadinCommentService = vaadinCommentService;

        // Runs after the services are assigned because the comment config and the column value
        // providers created here call them.
        build();

        // Registered last, so events only reach a fully built grid; detach() removes the
        // registration again.
        eventListenersRegister.addEventListener(this);
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof ApiTokenCreatedEvent) {
            refreshRows();

        } else if (event instanceof ApiTokenDeletedEvent) {
            refreshRows();
            // A deleted token may still be selected or shown in a comment window, so the selection
            // is cleared and all open comment windows are closed, not only those for the deleted
            // token.
            resetSelectionModel();
            commentWindows.forEach(Window::close);

        } else if (event instanceof ApiTokenUpdatedEvent) {
            refreshRows();

        } else if (event instanceof CommentEvent) {
            CommentEvent commentEvent = (CommentEvent) event;
            // Comments on other kinds of target are ignored; a token comment can change whether
            // its row shows the comment icon.
            if (commentEvent.getCommentTarget() instanceof ApiTokenEntity) {
                refreshRows();
            }
        }
    }

    @Override
    public void detach() {
        // Without this the register would keep a reference to the detached widget and keep calling
        // refreshRows on it.
        eventListenersRegister.removeEventListener(this);

        super.detach();
    }

    private void build() {
        ApiTokenCreatePopup apiTokenCreatePopup = new ApiTokenCreatePopup();
        apiTokenCreatePopup.build();
        // The popup listeners only reset the selection; the rows themselves are refreshed in
        // onEvent.
        apiTokenCreatePopup.setApiTokenCreatedListener(() -> resetSelectionModel());

        ApiTokenEditPopup apiTokenEditPopup = new ApiTokenEditPopup(eventListenersRegister);
        apiTokenEditPopup.build();
        apiTokenEditPopup.setApiTokenEditedListener((apiTokenId) -> resetSelectionModel());

        RemoveApiTokenConfirmationPopup removeApiTokenConfirmationPopup = new RemoveApiTokenConfirmationPopup();
        removeApiTokenConfirmationPopup.setApiTokensRemovedListener((apiTokenDtos) -> resetSelectionModel());

        // The four callbacks save a comment, delete one, build the window header, and load a page
        // of comments. Each callback looks the entity up again by the DTO's token string and
        // passes a copy of the user to the comment service.
        config = new CommentWindow.Config<>((comment, tokenDto) -> {
            ApiTokenEntity token = managementService.getToken(tokenDto.getToken());
            comment.setOwner(dravevanUser.getAccount());
            comment.setToken(managementService.getToken(tokenDto.getToken()));
            comment = vaadinCommentService.saveComment(comment, token, dravevanUser.copy());
            // Refreshes this row so the comment icon column picks up the new comment.
            updateRow(tokenDto);
            return comment;
        }, (comment, tokenDto) -> {
            ApiTokenEntity token = managementService.getToken(tokenDto.getToken());
            vaadinCommentService.deleteComment(comment, token, dravevanUser.copy());
            // The row is only redrawn once the last comment is gone, because that is the only case
            // in which the icon column changes after a delete.
            if (!vaadinCommentService.hasComments(token, dravevanUser.copy())) {
                updateRow(tokenDto);
            }
        }, tokenDto -> {
            CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text("Token").build();
            return Collections.singletonList(first);

        }, (tokenDto, pageable, dravevanUser) -> {
            ApiTokenEntity token = managementService.getToken(tokenDto.getToken());
            return vaadinCommentService.getComments(token, pageable, dravevanUser);
        });

        getGrid().addColumn(ApiTokenDto::getToken)
                .setId("token")
                .setCaption("Token");

        getGrid().addColumn(ApiTokenDto::getDescription)
                .setId("description")
                .setCaption("Description");

        BooleanConverter booleanConverter = new BooleanConverter();
        // The intersection cast makes the lambda Serializable, as the grid and its columns live in
        // the serializable UI state. The boolean is rendered as text by BooleanConverter, with no
        // value context passed.
        getGrid().addColumn((ValueProvider<ApiTokenDto, String> & Serializable) apiTokenDto ->
                        booleanConverter.convertToPresentation(apiTokenDto.isAllowAccessToCredentials(), null))
                .setId("allowAccessToCredentials")
                .setCaption("Credentials access");

        // A component cell cannot be sorted on, so sorting is turned off; the cell is empty when
        // the provider returns null.
        getGrid().addComponentColumn((ValueProvider<ApiTokenDto, Component> & Serializable)
                apiTokenDto -> buildCommentColumnIfApiTokenHasComments(apiTokenDto)
        ).setSortable(false).setId("comment");

        getGrid().addComponentColumn(
                (ValueProvider<ApiTokenDto, Component> & Serializable) apiTokenDto ->
                        buildCopyToClipboardColumn(apiTokenDto)
        );

        // Add is offered only to accounts whose role is not READ_ONLY; the lambda reads the role
        // each time the condition is checked.
        addHeaderComponent(new MButton("Add")
                        .withListener((Button.ClickListener & Serializable) event -> apiTokenCreatePopup.setPopupVisible(true)),
                (AccessCondition) () -> dravevanUser.getAccount().getRole() != Role.READ_ONLY,
                apiTokenCreatePopup);

        // Edit needs a non-read-only role and a single selection, so getFirstSelectedEntity
        // returns the one selected token.
        addHeaderComponent(new MButton("Edit")
                        .withListener((Button.ClickListener & Serializable) event ->
                                apiTokenEditPopup.edit(getFirstSelectedEntity())),
                new MultiCondition()
                        .add((AccessCondition) () -> dravevanUser.getAccount().getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_ONE),
                apiTokenEditPopup);

        // Remove also needs a non-read-only role, combined with SELECTION_POSITIVE, and passes the
        // whole selection to the confirmation popup.
        addHeaderComponent(new MButton("Remove")
                        .withListener((Button.ClickListener & Serializable) event ->
                                removeApiTokenConfirmationPopup.remove(getSelectedEntities())),
                new MultiCondition()
                        .add((AccessCondition) () -> dravevanUser.getAccount().getRole() != Role.READ_ONLY)
                        .add(DefinedConditions.SELECTION_POSITIVE),
                removeApiTokenConfirmationPopup);

        // There is no role condition here, so read-only accounts can open comments; the window
        // receives the role itself.
        addHeaderComponent(
                new MButton().withCaption("Comment")
                        .withStyleName("button-right")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            ApiTokenDto token = getFirstSelectedEntity();
                            // Any window already open for the same token is closed first, keeping
                            // at most one window per token; closing fires its listener, which
                            // removes it from the set.
                            commentWindows.forEach(window -> {
                                if (Objects.equals(window.getCommentsTarget(), token)) {
                                    window.close();
                                }
                            });
                            CommentWindow<ApiTokenDto> commentWindow = new CommentWindow<>(dravevanUser.getAccount().getRole(), token);
                            commentWindow.setConfig(this.config);
                            eventListenersRegister.addEventListener(commentWindow);
                            // The header button opens the FULL display, while the row icon opens
                            // the PARTIAL one.
                            commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                            commentWindows.add(commentWindow);
                        }),
                DefinedConditions.SELECTION_ONE);

        // This hidden column exists so that withSort has a "createTime" column id to sort on.
        getGrid().addColumn(ApiTokenDto::getCreateTime)
                .setHidden(true)
                .setId("createTime");

        withMultiSelectionModel();
        // Newest tokens are listed first.
        withSort("createTime", SortDirection.DESCENDING);
    }

    private Component buildCommentColumnIfApiTokenHasComments(ApiTokenDto apiTokenDto) {
        // Called each time the cell is rendered, so it looks up the entity and asks for comments
        // once per visible row.
        ApiTokenEntity apiToken = managementService.getToken(apiTokenDto.getToken());
        DravevanApi api = dravevanApi != null ? dravevanApi : DravevanUI.getCurrent().getDravevanApi();
        // No icon is shown when the token is not found or has no comments.
        if (apiToken != null && api.getCommentService().hasComments(apiToken, dravevanUser.copy())) {
            return new MButton()
                    .withListener((Button.ClickListener & Serializable) e -> {
                        commentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), apiTokenDto)) {
                                window.close();
                            }
                        });
                        CommentWindow<ApiTokenDto> commentWindow = new CommentWindow<>(dravevanUser.getAccount().getRole(), apiTokenDto);
                        commentWindow.setConfig(this.config);
                        eventListenersRegister.addEventListener(commentWindow);
                        commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        commentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                        commentWindows.add(commentWindow);
                    })
                    .withStyleName("borderless", "icon-only", "cursor-pointer", "grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);

        }
        // Null leaves the comment cell empty.
        return null;
    }

    private Component buildCopyToClipboardColumn(ApiTokenDto apiToken) {
        CopyToClipboardComponent component = new CopyToClipboardComponent(
                actionResult -> {
                    // Boolean.TRUE.equals treats a null result like false, so it shows the
                    // warning.
                    if (Boolean.TRUE.equals(actionResult)) {
                        UiUtils.showSanitizedNotification(
                                "Info",
                                "API token copied to clipboard",
                                Notification.Type.ASSISTIVE_NOTIFICATION
                        );
                    } else {
                        UiUtils.showSanitizedNotification(
                                "Warning",
                                "Failed to copy to clipboard",
                                Notification.Type.WARNING_MESSAGE
                        );
                    }
                });

        component.setText(apiToken.getToken());
        return component;
    }

    /**
     * Supplies grid rows for the current user; searchText is not passed to the endpoint, so the
     * same tokens are listed whatever is typed.
     */
    static class ApiTokenProvider implements EntityProvider<ApiTokenDto> {

        @NonNull
        private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
        @NonNull
        private final DravevanApi dravevanApi = DravevanUI.getCurrent().getDravevanApi();

        @Override
        public List<ApiTokenDto> getEntities(String searchText, @NonNull Pageable pageable) {
            return dravevanApi.getApiTokenEndpoint().list(
                    ApiTokenListCommand.builder()
                            .pageable(pageable)
                            .build(),
                    dravevanUser);
        }

        @Override
        public int size(String searchText) {
                // Counts with an empty command, matching the list query apart from paging; the
                // Long is narrowed with intValue.
                return dravevanApi.getApiTokenEndpoint().count(
                    ApiTokenListCommand.builder().build(), dravevanUser).intValue();
        }
    }

}
