/*
 * Builds the user management screen, whose access is gated by role: six collapsible stack panels
 * cover users, device access limits by tag, LDAP, Radius, system access history and API tokens.
 * Each panel's content is created by the callback handed to UiUtils.createStackPanel, and the
 * grids built there are stored in fields so that onEvent can refresh or update rows when
 * application events arrive. Until a panel's callback has run, several of those fields are null,
 * which is why most event branches check them first. Comment windows for accounts and for
 * account-to-tag limits are tracked in concurrent sets, so a second window for the same target
 * replaces the first. Two nested widgets edit and test the Radius settings, and two inner classes
 * handle adding a tag limit and changing an account's role.
 */
package net.dravevan.ui.view;

import com.google.common.collect.Sets;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.renderers.DateRenderer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagCreatedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan._new.ui.view.user_management.api_token.ApiTokenGridWidget;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.ui.ConfirmListener;
import net.dravevan.common.ui.HasConfirmListener;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h2.H2;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.html.element.BoldElement;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.validator.NotBlankStringValidator;
import net.dravevan.common.ui.validator.OrValidator;
import net.dravevan.common.ui.widget.AbstractCustomPopup;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.ComponentStateProcessor;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridDimen;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.tag.TagEntityDescriptor;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;
import net.dravevan.data.schema.account.accounting.AccountingRecordEntity;
import net.dravevan.data.schema.account.radius.RadiusConfigEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.dto.SystemAccountToTagDto;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;
import net.dravevan.service.tag.VaadinTagService;
import net.dravevan.ui.converter.PortNumberStringToIntConverter;
import net.dravevan.ui.converter.RadiusAuthProtocolConverter;
import net.dravevan.ui.converter.TimeRangeConverter;
import net.dravevan.ui.renderer.CustomDateRenderer;
import net.dravevan.ui.validator.AddressValidator;
import net.dravevan.ui.validator.EncryptedPasswordValidator;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.LDAPConfigWidget;
import net.dravevan.ui.widget.SystemAccountPopup;
import net.dravevan.ui.widget.account.SystemAccountComboBox;
import net.dravevan.ui.widget.tag.TagComboBox;
import net.dravevan.unsorted.event.AccessRoleChangedEvent;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.RadiusConfigEvent;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MFormLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.aaa.spi.event.DravevanUserLoginSuccessfulEvent;
import software.pritanor.dravevan.aaa.spi.event.DravevanUserLogoutEvent;
import software.pritanor.dravevan.common.aaa.spi.data.RadiusAuthProtocol;
import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Spring view reached under the VIEW navigation name. Every entry rebuilds the whole layout for
 * the current role, so no state from a previous visit is reused except the comment window sets and
 * the injected services.
 */
@Slf4j
@SpringView(name = UserManagementView.VIEW)
public class UserManagementView extends AbstractApplicationView {

    private static final long serialVersionUID = -4515865128155891425L;

    public static final String VIEW = "menu/user_management";

    @Override
    public String getViewName() {
        return VIEW;
    }

    /**
     * Supplies the device access and access role documentation links. It is transient, so Java
     * serialization of the view skips it.
     */
    private final transient DocumentationProperties documentationProperties;

    /**
     * Backs account paging, creation, deletion, role and auth changes, Radius config, accounting
     * records and API tokens.
     */
    private final VaadinUserManagementService managementService;

    /**
     * Saves, deletes, loads and checks comments for both accounts and account-to-tag entries.
     */
    private final VaadinCommentService vaadinCommentService;

    /**
     * Pages, counts, adds and removes account-to-tag limits and counts tags.
     */
    private final VaadinTagService vaadinTagService;

    /**
     * One popup serves both creating an account and editing its authentication. It is rebuilt on
     * every buildUi, and its confirm events go to onConfirmation.
     */
    private SystemAccountPopup systemAccountPopup;

    /**
     * Created when the Users panel opens. Its description layout is rewritten on every Remove
     * click, and its listeners are rebound to the current selection.
     */
    private ConfirmDialogPopupV3 removeAccountsApprovalPopup;

    /**
     * Created when the Device access panel opens. AccountTagsChangedEvent closes it so it cannot
     * act on a selection that has just been reset.
     */
    private ConfirmDialogPopupV3 tagSettingsRemovalConfirmDialog;

    /**
     * Non-null only after the Device access panel has been built. onEvent forwards tag created and
     * removed events to it so its tag list stays current.
     */
    private TagAccountWindow tagAccountWindow;

    /**
     * Open comment windows for account-to-tag entries. A concurrent set is used because windows
     * remove themselves through their close listener while forEach may still be closing them.
     */
    private Set<CommentWindow<SystemAccountToTagEntity>> tagSettingsCommentWindows = Sets.newConcurrentHashSet();

    /**
     * Set when the Users panel is built and used by onEvent, onConfirmation and the remove flow.
     */
    private GridWidget<SystemAccountEntity> systemAccountGridWidget;

    /**
     * Stays null until the System access history panel opens, so onEvent checks it before
     * refreshing.
     */
    private GridWidget<AccountingRecordEntity> accountingRecordGridWidget;

    /**
     * Stays null until the Device access panel opens. The account removal flow and onEvent check
     * it before use.
     */
    private GridWidget<SystemAccountToTagDto> tagsSettingsGridWidget;

    /**
     * Open comment windows for accounts. Each window removes itself on close, and opening another
     * window for the same account closes the earlier one first.
     */
    private Set<CommentWindow<SystemAccountEntity>> accountCommentWindows = Sets.newConcurrentHashSet();

    /**
     * Save, delete, header and loader callbacks shared by every account comment window. They are
     * built when the Users panel opens, before any comment button exists.
     */
    private CommentWindow.Config<SystemAccountEntity> configAccount;

    /**
     * Account-to-tag counterpart of configAccount, built when the Device access panel opens.
     */
    private CommentWindow.Config<SystemAccountToTagEntity> configAccountToTag;

    /**
     * Loaded from the service in buildUi and passed to each new Radius widget when that panel
     * opens.
     */
    private RadiusConfigEntity radiusConfigEntity;

    /**
     * Runs the base entry first, then rebuilds the UI with the role now returned by getRole.
     */
    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);
        buildUi(getRole());
    }

    /**
     * Routes application events to whichever grids, dialogs and windows exist. Only the first
     * matching instanceof branch runs, so the order of the checks decides which handler applies.
     */
    @Override
    public void onEvent(AbstractBaseEvent<DravevanUser> event) {
        super.onEvent(event);

        // Login and logout both add or close sessions, so the access history grid reloads on
        // either event.
        if (event instanceof DravevanUserLoginSuccessfulEvent && accountingRecordGridWidget != null) {
            accountingRecordGridWidget.refreshRows();
        } else if (event instanceof DravevanUserLogoutEvent && accountingRecordGridWidget != null) {
            accountingRecordGridWidget.refreshRows();
        } else if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
            if (Objects.equals(esce.getEntityClass(), SystemAccountEntity.class)) {
                // ADD, REMOVE and ADD_AND_REMOVE change which rows exist, so all rows reload.
                // MODIFY only replaces the one changed entity, and any other operation value
                // throws.
                switch (esce.getOperation()) {
                    case ADD:
                        systemAccountGridWidget.refreshRows();
                        break;
                    case REMOVE:
                    case ADD_AND_REMOVE:
                        systemAccountGridWidget.refreshRows();
                        break;
                    case MODIFY:
                        systemAccountGridWidget.updateRow((SystemAccountEntity) esce.getEntity());
                        break;
                    default:
                        throw new UnsupportedOperationException("Unsupported operation for value: " + esce.getOperation());
                }
            } else if (Objects.equals(esce.getEntityClass(), AccountingRecordEntity.class) && accountingRecordGridWidget != null) {
                accountingRecordGridWidget.refreshRows();
            }
        } else if (event instanceof CommentEvent) {
            // A new or removed comment can change the comment icon column, so the row of the
            // commented entity is refreshed.
            CommentEvent ce = (CommentEvent) event;
            if (ce.getCommentTarget() instanceof SystemAccountEntity) {
                systemAccountGridWidget.updateRow((SystemAccountEntity) ce.getCommentTarget());
            } else if (ce.getCommentTarget() instanceof SystemAccountToTagEntity && tagsSettingsGridWidget != null) {
                // Grid rows are DTOs, so the row is rebuilt from the entity's account username,
                // tag name and the entity itself before updateRow.
                SystemAccountToTagEntity satt = (SystemAccountToTagEntity) ce.getCommentTarget();
                tagsSettingsGridWidget.updateRow(SystemAccountToTagDto.builder().accountName(satt.getAccount().getUsername()).tagName(satt.getTag().getName()).systemAccountToTag(satt).build());
            }
        } else if (event instanceof AccountTagsChangedEvent) {
            // Reloads the limits and clears the selection, so the header buttons gated on the
            // selection re-evaluate against the new rows.
            if (Objects.nonNull(tagsSettingsGridWidget)) {
                tagsSettingsGridWidget.refreshRows();
                tagsSettingsGridWidget.resetSelectionModel();
            }
            if (Objects.nonNull(tagSettingsRemovalConfirmDialog)) {
                tagSettingsRemovalConfirmDialog.close();
            }
            // Closing fires each window's close listener, which removes it from this same set. The
            // concurrent set's iterator tolerates that removal during forEach.
            tagSettingsCommentWindows.forEach(Window::close);
        } else if (event instanceof AccessRoleChangedEvent) {
            // A role change carries the changed account, so only that row is redrawn in the Users
            // grid.
            systemAccountGridWidget.updateRow(((AccessRoleChangedEvent) event).getAccount());
        } else if (event instanceof TagRemovedEvent) {
            if (Objects.nonNull(tagAccountWindow)) {
                tagAccountWindow.onEvent((TagRemovedEvent) event);
            }
        } else if (event instanceof TagCreatedEvent) {
            if (Objects.nonNull(tagAccountWindow)) {
                tagAccountWindow.onEvent((TagCreatedEvent) event);
            }
        } else if (event instanceof net.dravevan.service.tag.event.TagCreatedEvent) {
            if (Objects.nonNull(tagAccountWindow)) {
                tagAccountWindow.onEvent((net.dravevan.service.tag.event.TagCreatedEvent) event);
            }
        }
    }

    /**
     * Clears the old layout first, so repeated entry does not stack duplicate panels. READ_ONLY
     * and OPERATOR roles get the no-permission content and return before any service call or panel
     * is created.
     */
    @Override
    protected void buildUi(Role role) {
        removeAllComponents();

        if (Objects.equals(role, Role.READ_ONLY) || Objects.equals(role, Role.OPERATOR)) {
            noPermission();
            return;
        }

        // Read once per build, so a reopened Radius panel shows this value until the view is
        // entered again.
        radiusConfigEntity = managementService.getRadiusConfig();

        systemAccountPopup = new SystemAccountPopup(documentationProperties);
        systemAccountPopup.build();
        // The popup only collects input. Persisting the account and closing the popup happen in
        // onConfirmation.
        systemAccountPopup.addConfirmListener((SystemAccountPopup.SystemAccountEvent event) -> onConfirmation(event.getType(), event.getAccount()));

        UI ui = getUI();
        // The boolean passed here is true only for the Users panel. Each callback receives its own
        // panel and sets that panel's content.
        MPanel systemAccountTableStack = UiUtils.createStackPanel(ui, "Users", true, this::onSystemAccountsOpened);
        MPanel tagManagementStack = UiUtils.createStackPanel(ui, "Device access", false, this::onTagsSettingsOpened);
        MPanel ldapConfigurationStack = UiUtils.createStackPanel(ui, "LDAP configuration", false, this::onLDAPConfigStackOpened);
        MPanel radiusConfigurationStack = UiUtils.createStackPanel(ui, "Radius configuration", false, this::onRadiusConfigStackOpened);
        MPanel systemAccessHistoryTableStack = UiUtils.createStackPanel(ui, "System access history", false, this::onSystemAccessHistoryStackOpened);
        MPanel tokenTableStack = UiUtils.createStackPanel(ui, "API tokens", false, this::onTokenStackOpened);

        // Margin only at the top of the view.
        setMargin(new MarginInfo(true, false, false, false));
        add(systemAccountTableStack);
        add(tagManagementStack);
        add(ldapConfigurationStack);
        add(radiusConfigurationStack);
        add(systemAccessHistoryTableStack);
        add(tokenTableStack);

        // Height follows the content, so opening or closing panels resizes the view.
        withUndefinedHeight();
    }

    /**
     * Builds the accounts grid with its columns, comment config, header actions and sizing, then
     * stores it in systemAccountGridWidget.
     */
    private void onSystemAccountsOpened(MPanel stack) {
        // This provider ignores the search text, since no search field is added to this grid. The
        // long count is narrowed to int for the grid.
        GridWidget<SystemAccountEntity> grid = new GridWidget<>(new EntityProvider<SystemAccountEntity>() {
            @Override
            public List<SystemAccountEntity> getEntities(String searchText, Pageable pageable) {
                return managementService.pageSystemAccounts(pageable);
            }

            @Override
            public int size(String searchText) {
                return (int) managementService.countSystemAccounts();
            }
        });

        // Save sets the current account as owner and the grid's account as target, persists the
        // comment, then redraws the row so its comment icon appears. Delete redraws the row only
        // when no comments remain, because that is the only time the icon disappears.
        configAccount = new CommentWindow.Config<>(
                (comment, systemAccount) -> {
                    comment.setOwner(getAccount());
                    comment.setAccount(systemAccount);
                    vaadinCommentService.saveComment(comment, systemAccount, getUser().copy());
                    grid.updateRow(systemAccount);
                    return comment;
                },
                (comment, systemAccount) -> {
                    vaadinCommentService.deleteComment(comment, systemAccount, getUser().copy());
                    if (!vaadinCommentService.hasComments(systemAccount, getUser().copy())) {
                        grid.updateRow(systemAccount);
                    }
                },
                systemAccount -> {
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine
                            .builder()
                            .text("Account: " + systemAccount.getUsername())
                            .build();

                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments);

        grid.getGrid()
                .addColumn((ValueProvider<SystemAccountEntity, String> & Serializable) SystemAccountEntity::getUsername)
                .setId("username")
                .setMaximumWidth(200)
                .setCaption("Username");

        // A null password length marks externally authenticated accounts. A length of 12 is shown
        // as "12 characters long".
        grid.getGrid()
                .addColumn((ValueProvider<SystemAccountEntity, String> & Serializable) systemAccount -> {
                    // accounts without a stored password authenticate externally
                    if (Objects.isNull(systemAccount.getPasswordLength())) {
                        return "External authentication";
                    }
                    return systemAccount.getPasswordLength() + " characters long";
                })
                .setId("passwordLength")
                .setCaption("Password");

        grid.getGrid()
                .addColumn(SystemAccountEntity::getAuthType)
                .setId("authType")
                .setCaption("Authentication method");

        // The enum name is lower-cased, underscores become spaces and the first letter is
        // capitalized, so READ_ONLY is shown as "Read only".
        grid.getGrid()
                .addColumn((ValueProvider<SystemAccountEntity, String> & Serializable) entity -> StringUtils.capitalize(entity.getRole().toString().toLowerCase().replace("_", " ")))
                .setId("role")
                .setCaption("Role");

        grid.getGrid()
                .addColumn(SystemAccountEntity::getOwnDevices)
                .setId("ownDevices")
                .setCaption("Owned devices");

        // Holds a comment button only for accounts that have comments. For the rest the builder
        // returns null and the cell stays empty.
        grid.getGrid()
                .addComponentColumn((ValueProvider<SystemAccountEntity, Component> & Serializable) this::buildCommentColumnIfSystemAccountHasComments)
                .setSortable(false)
                .setId("comment");

        grid.addHeaderComponent(new MButton("Add")
                .withListener((Button.ClickListener & Serializable) (event) -> {
                    // CREATE mode with a null account lets the popup start from empty input.
                    systemAccountPopup.init(SystemAccountPopup.Type.CREATE, null);
                    systemAccountPopup.setPopupVisible(true);
                }), systemAccountPopup);

        // The same layout object is handed to the popup and to onSystemAccountRemoveDialog, which
        // refills it before every display.
        MCssLayout descriptionLayout = new MCssLayout();
        removeAccountsApprovalPopup = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
                .title("Remove accounts")
                .descriptionLayout(descriptionLayout)
                .build());

        // Enabled according to DefinedConditions.SELECTION_POSITIVE. The click opens the removal
        // dialog logic instead of deleting immediately.
        grid.addHeaderComponent(new MButton("Remove")
                        .withListener((Button.ClickListener & Serializable) (event) -> onSystemAccountRemoveDialog(grid, descriptionLayout)),
                DefinedConditions.SELECTION_POSITIVE, removeAccountsApprovalPopup);

        grid.addHeaderComponent(new MButton("Set authentication")
                        .withListener((Button.ClickListener & Serializable) (event) -> {
                            // Edits the authentication of the first selected account, and the
                            // button is gated to a single selection.
                            systemAccountPopup.init(SystemAccountPopup.Type.EDIT, grid.getFirstSelectedEntity());
                            systemAccountPopup.setPopupVisible(true);
                        }),
                DefinedConditions.SELECTION_ONE);

        // Built once here. Its body holds the role combo box that the Set role button fills.
        SetRolePopup setRolePopup = new SetRolePopup(grid);
        setRolePopup.build();

        grid.addHeaderComponent(new MButton("Set role")
                        .withListener((Button.ClickListener & Serializable) (event) -> {
                            setRolePopup.setPopupVisible(true);
                            setRolePopup.setRoleComboBoxValue(grid.getFirstSelectedEntity().getRole());
                        }),
                new MultiCondition().add(DefinedConditions.SELECTION_ONE).add(() -> !Objects.equals(getAccount(), grid.getFirstSelectedEntity())),
                setRolePopup);

        grid.addHeaderComponent(
                new MButton("Comment")
                        .withListener((Button.ClickListener & Serializable) (event) -> {
                            // Any open window for the same account is closed before a new FULL
                            // window is opened, so at most one tracked window per account remains.
                            SystemAccountEntity account = grid.getFirstSelectedEntity();
                            accountCommentWindows.forEach(window -> {
                                if (Objects.equals(window.getCommentsTarget(), account)) {
                                    window.close();
                                }
                            });
                            CommentWindow<SystemAccountEntity> accountCommentWindow = new CommentWindow<>(getRole(), account);
                            accountCommentWindow.setConfig(configAccount);
                            // Registering the window as a listener lets it receive the view's
                            // events while it is open.
                            this.addEventListener(accountCommentWindow);
                            accountCommentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            accountCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> accountCommentWindows.remove(accountCommentWindow));
                            accountCommentWindows.add(accountCommentWindow);
                        })
                        .withStyleName("button-right"),
                DefinedConditions.SELECTION_ONE);

        // Multi selection lets Remove act on several accounts. The width ranges are tied to the UI
        // event bus.
        grid.withMultiSelectionModel();
        grid.withDimens(this.getUiEventBus(),
                new GridDimen(0, 1300, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1301, Integer.MAX_VALUE, 990, Sizeable.Unit.PIXELS));
        grid.withSort("username", SortDirection.ASCENDING);

        // Stored only after the grid is fully configured, for use by onEvent, onConfirmation and
        // the remove flow.
        this.systemAccountGridWidget = grid;

        stack.setContent(new MPanel()
                .withContent(new MVerticalLayout().add(grid))
                .withStyleName("stackpanel-content")
                .withWidth(100, Unit.PERCENTAGE));
    }

    /**
     * Queries the comment service for each rendered row. It returns an icon button that opens a
     * PARTIAL comment window, or null when the account has no comments, which leaves the cell
     * empty.
     */
    private Component buildCommentColumnIfSystemAccountHasComments(SystemAccountEntity systemAccount) {
        if (this.getDravevanApi().getCommentService().hasComments(systemAccount, this.getUser().copy())) {
            return new MButton()
                    .withListener((Button.ClickListener & Serializable) e -> {
                        // Same one-window-per-account rule as the Comment header button, but the
                        // window opens in PARTIAL display mode.
                        accountCommentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), systemAccount)) {
                                window.close();
                            }
                        });

                        CommentWindow<SystemAccountEntity> accountCommentWindow = new CommentWindow<>(getRole(), systemAccount);
                        accountCommentWindow.setConfig(configAccount);
                        this.addEventListener(accountCommentWindow);
                        accountCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        accountCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> accountCommentWindows.remove(accountCommentWindow));
                        accountCommentWindows.add(accountCommentWindow);

                    })
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);
        }

        return null;
    }

    /**
     * Works on a copy of the selection so the grid's own selection is untouched. If only the
     * signed-in account is selected, a notice is shown and no dialog opens. If it is selected with
     * others, it is dropped from the set and named in the dialog. For example, selecting alice,
     * bob and yourself gives size 2 and "remove 2 accounts".
     */
    private void onSystemAccountRemoveDialog(GridWidget<SystemAccountEntity> grid, MCssLayout descriptionLayout) {
        Set<SystemAccountEntity> selectedEntities = new HashSet<>(grid.getSelectedEntities());

        SystemAccountEntity selectedOwnAccount = null;
        Iterator<SystemAccountEntity> iterator = selectedEntities.iterator();
        while (iterator.hasNext()) {
            SystemAccountEntity removalAdept = iterator.next();
            if (removalAdept.equals(getAccount())) {
                // The size check runs against the copy while iterating. Removing through the
                // iterator avoids a ConcurrentModificationException on the HashSet.
                if (selectedEntities.size() == 1) {
                    UiUtils.showSanitizedNotification("Info", "You can not delete your own account.", Notification.Type.ASSISTIVE_NOTIFICATION);
                    return;
                } else {
                    selectedOwnAccount = removalAdept;
                    iterator.remove();
                }
            }
        }

        // Listeners are rebound on every click so confirmation deletes exactly this filtered set.
        this.removeAccountsApprovalPopup.setConfirmationListener(() -> onSystemAccountRemoveConfirmation(grid, selectedEntities));
        this.removeAccountsApprovalPopup.setDeclineListener(() -> removeAccountsApprovalPopup.setPopupVisible(false));

        int size = selectedEntities.size();
        descriptionLayout.removeAllComponents();
        if (selectedOwnAccount != null) {
            // A size of 1 or less produces no plural "s"; a size of 3 produces "3 accounts".
            descriptionLayout
                    .add(new Span(String.format("Are you sure you want to remove %s account%s?", size, size <= 1 ? "" : "s")))
                    .add(new Br())
                    .add(new Span(String.format("Your own account '%s', will not be deleted.", selectedOwnAccount.getUsername())));
        } else {
            descriptionLayout
                    .add(new Span(String.format("Are you sure you want to remove %s account%s ?", size, size <= 1 ? "" : "s")));
        }

        removeAccountsApprovalPopup.show();
    }

    /**
     * A ServiceException only shows its message. The grids are still reloaded, because part of the
     * batch may have been deleted. The tag grid reloads too, since its rows name accounts, and the
     * selection is cleared before the dialog closes.
     */
    private void onSystemAccountRemoveConfirmation(GridWidget<SystemAccountEntity> grid, Set<SystemAccountEntity> selectedEntities) {
        try {
            managementService.deleteAccounts(new ArrayList<>(selectedEntities), getUser().copy());
        } catch (ServiceException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
        }

        grid.refreshRows();
        if (Objects.nonNull(tagsSettingsGridWidget)) {
            tagsSettingsGridWidget.refreshRows();
        }
        grid.resetSelectionModel();
        removeAccountsApprovalPopup.setPopupVisible(false);
    }

    /**
     * The API token grid gets the view's listener register and services; its behaviour lives in
     * ApiTokenGridWidget.
     */
    private void onTokenStackOpened(MPanel stack) {
        stack.setContent(
                new MPanel()
                        .withContent(new MVerticalLayout().add(new ApiTokenGridWidget(getEventListenersRegister(), managementService, vaadinCommentService)))
                        .withStyleName("stackpanel-content")
                        .withWidth(100, Unit.PERCENTAGE));
    }

    /**
     * Each opening creates a fresh widget seeded with the config loaded in buildUi. A save event
     * persists the config and makes it the widget's new baseline. A test event runs the test and
     * shows its result.
     */
    private void onRadiusConfigStackOpened(MPanel stack) {
        RadiusConfigWidget widget = new RadiusConfigWidget();
        widget.setConfig(radiusConfigEntity);
        widget.addConfirmListener((RadiusConfigWidget.ConfirmEvent event) -> {
            if (event.isSave()) {
                managementService.saveRadiusConfig(event.getConfig(), getUser().copy());
                widget.setConfig(event.getConfig());
                UiUtils.showSanitizedNotification("Radius settings", "Settings have been saved.", Notification.Type.ASSISTIVE_NOTIFICATION);
            } else if (event.isTest()) {
                widget.onTestResult(managementService.testRadiusConfig(event.getUsername(), event.getPassword(), event.getConfig(), getUser().copy()));
            }
        });

        // Registers the widget so that RadiusConfigEvent replaces its bound bean.
        this.addEventListener(widget);

        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    /**
     * The LDAP widget receives the whole API object and handles its own loading and saving.
     */
    private void onLDAPConfigStackOpened(MPanel stack) {
        LDAPConfigWidget widget = new LDAPConfigWidget(getDravevanApi());
        stack.setContent(new MPanel(widget).withStyleName("stackpanel-content"));
    }

    /**
     * Read-only list of sessions. Paging ignores the search text, and there is no selection.
     */
    private void onSystemAccessHistoryStackOpened(MPanel stack) {
        GridWidget<AccountingRecordEntity> grid = new GridWidget<>(new EntityProvider<AccountingRecordEntity>() {
            @Override
            public List<AccountingRecordEntity> getEntities(String searchText, @NonNull Pageable pageable) {
                return managementService.pageAccountingRecord(pageable);
            }

            @Override
            public int size(String searchText) {
                return (int) managementService.countAccountingRecord();
            }
        });

        TimeRangeConverter timeRangeConverter = new TimeRangeConverter();

        grid.getGrid()
                .addColumn((ValueProvider<AccountingRecordEntity, String> & Serializable) AccountingRecordEntity::getUsername)
                .setId("username")
                .setCaption("Username");
        grid.getGrid()
                .addColumn(AccountingRecordEntity::getAuthenticatedBy)
                .setId("authenticatedBy")
                .setCaption("Auth provider");
        // session timestamps are stored in seconds
        grid.getGrid()
                .addColumn((ValueProvider<AccountingRecordEntity, Date> & Serializable) accountingRecord -> new Date(accountingRecord.getSessionStart() * 1000L),
                        new DateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm aaa", Locale.US)))
                .setId("sessionStart")
                .setCaption("Session start");
        grid.getGrid()
                .addColumn((ValueProvider<AccountingRecordEntity, Date> & Serializable) accountingRecord -> {
                    // Open sessions have no end, so null is passed to CustomDateRenderer instead
                    // of a Date.
                    return accountingRecord.getSessionEnd() == null ? null : new Date(accountingRecord.getSessionEnd() * 1000L);
                }, new CustomDateRenderer(new SimpleDateFormat("EEE, d MMM yyyy, hh:mm aaa", Locale.US)))
                .setId("sessionEnd")
                .setCaption("Session end");
        grid.getGrid()
                .addColumn((ValueProvider<AccountingRecordEntity, String> & Serializable) accountingRecord -> {
                    // Duration text comes from TimeRangeConverter, which is given a null value
                    // context.
                    return timeRangeConverter.convertToPresentation(accountingRecord.getSessionDuration(), null);
                })
                .setId("sessionDuration")
                .setCaption("Session duration");

        // Newest sessions are listed first.
        grid.withSort("sessionStart", SortDirection.DESCENDING);

        grid.withNoSelectionModel();
        grid.withDimens(this.getUiEventBus(),
                new GridDimen(0, 1300, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1301, Integer.MAX_VALUE, 1000, Sizeable.Unit.PIXELS));

        // Stored so login, logout and accounting record events can reload it.
        this.accountingRecordGridWidget = grid;

        stack.setContent(new MPanel()
                .withContent(new MVerticalLayout().add(grid))
                .withStyleName("stackpanel-content")
                .withWidth(100, Unit.PERCENTAGE));
    }

    /**
     * Builds the device access grid of account-to-tag limits, its comment config, the tag picker
     * window and the removal dialog, and shows it under an explanation and a documentation link.
     */
    private void onTagsSettingsOpened(MPanel stack) {
        GridWidget<SystemAccountToTagDto> grid = new GridWidget<>(new EntityProvider<SystemAccountToTagDto>() {
            @Override
            public List<SystemAccountToTagDto> getEntities(String s, @NonNull Pageable pageable) {
                // Unlike the other grids, this provider passes the search text through, matching
                // the search field added below.
                return vaadinTagService.pageSystemAccountToTag(s, pageable);
            }

            @Override
            public int size(String s) {
                return (int) vaadinTagService.countSystemAccountToTag(s);
            }
        });

        // Comments attach to the account-to-tag entity. The grid row is a DTO, so it is rebuilt
        // from that entity before updateRow, on save and after the last comment is deleted.
        configAccountToTag = new CommentWindow.Config<>(
                (comment, accountToTag) -> {
                    comment.setOwner(getAccount());
                    comment.setAccountToTag(accountToTag);
                    vaadinCommentService.saveComment(comment, accountToTag, getUser().copy());

                    grid.updateRow(SystemAccountToTagDto.builder()
                            .systemAccountToTag(accountToTag)
                            .accountName(accountToTag.getAccount().getUsername())
                            .tagName(accountToTag.getTag().getName())
                            .build());

                    return comment;
                },
                (comment, accountToTag) -> {
                    vaadinCommentService.deleteComment(comment, accountToTag, getUser().copy());
                    if (!vaadinCommentService.hasComments(accountToTag, getUser().copy())) {
                        grid.updateRow(SystemAccountToTagDto.builder()
                                .systemAccountToTag(accountToTag)
                                .accountName(accountToTag.getAccount().getUsername())
                                .tagName(accountToTag.getTag().getName())
                                .build());
                    }
                },
                entity -> {
                    CommentWindow.HeaderLine first = CommentWindow.HeaderLine
                            .builder()
                            .text("'" + entity.getAccount().getUsername() + "'" + " to " + "'" + entity.getTag().getName() + "'")
                            .build();

                    return Collections.singletonList(first);
                },
                vaadinCommentService::getComments);

        grid.getGrid()
                .addColumn(SystemAccountToTagDto::getAccountName)
                .setId("accountName")
                .setCaption("Account");
        grid.getGrid()
                .addColumn(SystemAccountToTagDto::getTagName)
                .setId("tagName")
                .setCaption("Tag");
        grid.getGrid()
                .addComponentColumn((ValueProvider<SystemAccountToTagDto, Component> & Serializable) this::buildCommentColumnIfSystemAccountToTagHasComments)
                .setSortable(false)
                .setId("comment");

        // The window refreshes this grid after a successful tag assignment.
        tagAccountWindow = new TagAccountWindow(getDravevanApi(), grid);
        grid.addHeaderComponent(new MButton("Add")
                .withListener((Button.ClickListener & Serializable) (event) -> {
                    // With zero tags there is nothing to limit to, so a notice replaces the
                    // window.
                    if (vaadinTagService.countTags() == 0) {
                        UiUtils.showSanitizedNotification("Info", "System has no tags", Notification.Type.ASSISTIVE_NOTIFICATION);
                    } else {
                        tagAccountWindow.open();
                    }
                }));
        tagSettingsRemovalConfirmDialog = new ConfirmDialogPopupV3(ConfirmDialogPopupV3.Configuration.builder()
                .title("Device access limitation")
                .descriptionLayout(new MCssLayout().add(new Span("Are you sure you want to remove this limitation?")))
                .confirmBtnCaption("Confirm")
                .cancelBtnCaption("Cancel")
                .build());
        // Removes every selected limit in one service call, then reloads the rows and clears the
        // selection before closing.
        tagSettingsRemovalConfirmDialog.setConfirmationListener(() -> {
            Set<SystemAccountToTagDto> accountToTagDtos = grid.getSelectedEntities();
            vaadinTagService.unTagAccounts(new ArrayList<>(accountToTagDtos), getUser().copy());
            grid.refreshRows();
            grid.resetSelectionModel();
            tagSettingsRemovalConfirmDialog.close();
        });
        // Declining also clears the selection, so Remove becomes gated again.
        tagSettingsRemovalConfirmDialog.setDeclineListener(() -> {
            grid.resetSelectionModel();
            tagSettingsRemovalConfirmDialog.close();
        });
        grid.addHeaderComponent(new MButton("Remove")
                        .withListener((Button.ClickListener & Serializable) event -> tagSettingsRemovalConfirmDialog.show()),
                DefinedConditions.SELECTION_POSITIVE, tagSettingsRemovalConfirmDialog);

        // Search text typed here reaches the entity provider's String parameter.
        grid.addSearchField();

        grid.addHeaderComponent(
                new MButton("Comment")
                        .withListener((Button.ClickListener & Serializable) (event) -> {
                            // The window target is the wrapped entity, not the DTO, because
                            // comments are stored against the entity.
                            SystemAccountToTagDto accountToTagDto = grid.getFirstSelectedEntity();
                            tagSettingsCommentWindows.forEach(window -> {
                                if (Objects.equals(window.getCommentsTarget(), accountToTagDto.getSystemAccountToTag())) {
                                    window.close();
                                }
                            });
                            CommentWindow<SystemAccountToTagEntity> tagSettingsCommentWindow = new CommentWindow<>(getRole(), accountToTagDto.getSystemAccountToTag());
                            tagSettingsCommentWindow.setConfig(configAccountToTag);
                            this.addEventListener(tagSettingsCommentWindow);
                            tagSettingsCommentWindow.showComments(CommentWindow.DisplayMode.FULL);
                            tagSettingsCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> tagSettingsCommentWindows.remove(tagSettingsCommentWindow));
                            tagSettingsCommentWindows.add(tagSettingsCommentWindow);
                        })
                        .withStyleName("button-right"),
                DefinedConditions.SELECTION_ONE);

        grid.withDimens(this.getUiEventBus(),
                new GridDimen(0, 1300, 100, Sizeable.Unit.PERCENTAGE),
                new GridDimen(1301, Integer.MAX_VALUE, 650, Sizeable.Unit.PIXELS));

        grid.withSort("accountName", SortDirection.ASCENDING);
        grid.withMultiSelectionModel();

        this.tagsSettingsGridWidget = grid;

        // The documentation URL serves as both link text and target, and opens in a new browser
        // tab.
        Link documentationLink = new Link(this.documentationProperties.getDeviceAccessLink(), new ExternalResource(this.documentationProperties.getDeviceAccessLink()));
        documentationLink.setTargetName("_blank");

        stack.setContent(new MPanel()
                .withContent(
                        new MVerticalLayout().withMargin(false)
                                .add(new MCssLayout()
                                        .add(new Span("By default, users have access to all devices present in " + ApplicationName.VALUE + "."))
                                        .add(new Br())
                                        .add(new Span("You can limit which devices users have access to on a per-tag basis.")))
                                .add(
                                        new MHorizontalLayout().add(new MLabel("Documentation:"), Alignment.MIDDLE_CENTER)
                                                .add(documentationLink, Alignment.MIDDLE_CENTER))
                                .add(grid)
                )
                .withStyleName("stackpanel-content"));
    }

    /**
     * Per-row comment icon for limits, checked against the wrapped entity. It returns null, and so
     * an empty cell, when the entry has no comments.
     */
    private Component buildCommentColumnIfSystemAccountToTagHasComments(SystemAccountToTagDto systemAccount) {
        if (this.getDravevanApi().getCommentService().hasComments(systemAccount.getSystemAccountToTag(), this.getUser().copy())) {
            return new MButton()
                    .withListener((Button.ClickListener & Serializable) e -> {
                        tagSettingsCommentWindows.forEach(window -> {
                            if (Objects.equals(window.getCommentsTarget(), systemAccount.getSystemAccountToTag())) {
                                window.close();
                            }
                        });
                        CommentWindow<SystemAccountToTagEntity> tagSettingsCommentWindow = new CommentWindow<>(getRole(), systemAccount.getSystemAccountToTag());
                        tagSettingsCommentWindow.setConfig(configAccountToTag);
                        this.addEventListener(tagSettingsCommentWindow);
                        tagSettingsCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                        tagSettingsCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> tagSettingsCommentWindows.remove(tagSettingsCommentWindow));
                        tagSettingsCommentWindows.add(tagSettingsCommentWindow);
                    })
                    .withStyleName("borderless")
                    .withStyleName("icon-only")
                    .withStyleName("cursor-pointer")
                    .withStyleName("grid-icon")
                    .withIcon(NetCoreIcons.COMMENT);
        }

        return null;
    }

    /**
     * CREATE keeps the popup open with a notice when createAccount returns false, which the notice
     * reports as an existing username. EDIT keeps the popup open on ServiceException. On success
     * it reloads the grid, hides the popup and names the account in bold.
     */
    private void onConfirmation(SystemAccountPopup.Type type, SystemAccountEntity account) {
        if (SystemAccountPopup.Type.CREATE.equals(type)) {
            boolean created = managementService.createAccount(account, getUser().copy());
            if (created) {
                systemAccountGridWidget.refreshRows();
                systemAccountPopup.setPopupVisible(false);
            } else {
                UiUtils.showSanitizedNotification("Info", "Account " + account.getUsername() + " already exists.", Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        } else if (SystemAccountPopup.Type.EDIT.equals(type)) {
            try {
                managementService.updateAuthMethod(account, getUser().copy());
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Info", "Unable to update account " + account.getUsername() + " password.", Notification.Type.ASSISTIVE_NOTIFICATION);
                return;
            }
            systemAccountGridWidget.refreshRows();
            systemAccountPopup.setPopupVisible(false);
            UiUtils.showSanitizedNotification(
                    "Info",
                    new DivElement()
                            .withContent(TextElement.of("Password for "))
                            .withContent(new BoldElement().withContent(TextElement.of(account.getUsername())))
                            .withContent(TextElement.of(" has been changed.")),
                    Notification.Type.ASSISTIVE_NOTIFICATION);
        }
    }

    /**
     * All four services are supplied through the constructor; the Spring view annotation makes
     * this a Spring-managed bean.
     */
    public UserManagementView(final DocumentationProperties documentationProperties,
                              final VaadinUserManagementService managementService,
                              final VaadinCommentService vaadinCommentService,
                              final VaadinTagService vaadinTagService) {
        this.documentationProperties = documentationProperties;
        this.managementService = managementService;
        this.vaadinCommentService = vaadinCommentService;
        this.vaadinTagService = vaadinTagService;
    }

    /**
     * Form for the Radius settings, bound with a BeanValidationBinder. Save, Clear and test
     * requests are reported to a single confirm listener, which the owning view must set before
     * any button is used.
     */
    private static class RadiusConfigWidget extends MCssLayout implements HasConfirmListener<RadiusConfigWidget.ConfirmEvent>, EventListener<RadiusConfigEvent> {

        /**
         * Standard Radius ports, used both as placeholders and as the fallback values in
         * getConfig.
         */
        private static final String AUTH_DEFAULT_PORT = "1812";
        private static final String ACC_DEFAULT_PORT = "1813";

        private final BeanValidationBinder<RadiusConfigEntity> binder;
        /**
         * Hidden until Show test is pressed.
         */
        private final RadiusTestWidget radiusTestWidget = new RadiusTestWidget();

        private ConfirmListener<ConfirmEvent> confirmListener;

        /**
         * Baseline used by Save to skip unchanged configs and by Clear to decide between resetting
         * and saving.
         */
        private RadiusConfigEntity originConfig;

        /**
         * Binds the event's entity as the edited bean; originConfig stays unchanged, so Save still
         * compares against the earlier baseline.
         */
        @Override
        public void onEvent(RadiusConfigEvent event) {
            this.binder.setBean(event.getRadiusConfigEntity());
        }

        RadiusConfigWidget() {
            radiusTestWidget.setVisible(false);

            MTextField serverAddressTextField = new MTextField("Radius server address");

            serverAddressTextField.setMaxLength(255);

            MTextField authPortTextField = new MTextField("Authentication port").withPlaceholder(AUTH_DEFAULT_PORT);
            // Five characters fit any port up to 65535.
            authPortTextField.setMaxLength(5);

            // Offers only the upper-cased CHAP and PAP names, with no typing and no empty choice.
            ComboBox<String> authProtocolComboBox = new FComboBox<>("Authentication protocol");
            authProtocolComboBox.setTextInputAllowed(false);
            authProtocolComboBox.setEmptySelectionAllowed(false);
            Set<String> items = new HashSet<>();
            items.add(RadiusAuthProtocol.CHAP.toString().toUpperCase());
            items.add(RadiusAuthProtocol.PAP.toString().toUpperCase());
            authProtocolComboBox.setItems(items);

            MTextField acctPortTextField = new MTextField("Accounting port").withPlaceholder(ACC_DEFAULT_PORT);
            acctPortTextField.setMaxLength(5);

            PasswordField secretTextField = new PasswordField("Radius access secret");
            secretTextField.setMaxLength(255);

            MCheckBox enableRadiusCheckBox = new MCheckBox("Enable radius");

            binder = new BeanValidationBinder<>(RadiusConfigEntity.class);
            // setBean makes the binder write valid field changes straight into the bound bean.
            // Null is shown as an empty string, and the address must pass AddressValidator.
            binder.forField(serverAddressTextField)
                    .asRequired("Server address is required!")
                    .withNullRepresentation("")
                    .withValidator(new AddressValidator("Radius server address must be a valid hostname, IPv4 or IPv6 address"))
                    .bind((ValueProvider<RadiusConfigEntity, String> & Serializable) RadiusConfigEntity::getServerAddress,
                            (Setter<RadiusConfigEntity, String> & Serializable) (entity, value) -> entity.setServerAddress(value));
            // Port text is converted to Integer. An empty field maps to null, which getConfig
            // later replaces with the default port.
            binder.forField(authPortTextField)
                    .withNullRepresentation("")
                    .withConverter(PortNumberStringToIntConverter.getINSTANCE())
                    .bind((ValueProvider<RadiusConfigEntity, Integer> & Serializable) RadiusConfigEntity::getAuthPort,
                            ((Setter<RadiusConfigEntity, Integer> & Serializable) (entity, value) -> entity.setAuthPort(value)));
            // RadiusAuthProtocolConverter converts between the upper-case name in the combo box
            // and the enum.
            binder.forField(authProtocolComboBox)
                    .asRequired()
                    .withNullRepresentation("")
                    .withConverter(new RadiusAuthProtocolConverter())
                    .bind((ValueProvider<RadiusConfigEntity, RadiusAuthProtocol> & Serializable) RadiusConfigEntity::getAuthProtocol,
                            ((Setter<RadiusConfigEntity, RadiusAuthProtocol> & Serializable) (entity, value) -> entity.setAuthProtocol(value)));
            binder.forField(acctPortTextField)
                    .withNullRepresentation("")
                    .withConverter(PortNumberStringToIntConverter.getINSTANCE())
                    .bind((ValueProvider<RadiusConfigEntity, Integer> & Serializable) RadiusConfigEntity::getAcctPort,
                            (Setter<RadiusConfigEntity, Integer> & Serializable) (entity, value) -> entity.setAcctPort(value));
            // The secret is required, and its value is checked by NotBlankStringValidator and
            // EncryptedPasswordValidator combined through OrValidator. The setter stores the
            // trimmed value.
            binder.forField(secretTextField)
                    .asRequired("Radius access secret is required!")
                    .withValidator(new OrValidator<>(
                            new NotBlankStringValidator("Radius access secret cannot be blank"),
                            new EncryptedPasswordValidator("Radius access secret", 1, 256)))
                    .bind((ValueProvider<RadiusConfigEntity, String> & Serializable) RadiusConfigEntity::getSharedSecret,
                            ((Setter<RadiusConfigEntity, String> & Serializable) (entity, value) -> entity.setSharedSecret(value.trim())));
            binder.forField(enableRadiusCheckBox)
                    .bind((ValueProvider<RadiusConfigEntity, Boolean> & Serializable) RadiusConfigEntity::getEnabled,
                            ((Setter<RadiusConfigEntity, Boolean> & Serializable) (entity, value) -> {
                                entity.setEnabled(value);
                            }));

            // Only a valid form whose config differs from originConfig, compared with equals,
            // produces a save event. Unchanged input does nothing.
            MButton confirmButton = new MButton("Save")
                    .withListener((Button.ClickListener & Serializable) event -> {
                        if (binder.validate().isOk()) {
                            RadiusConfigEntity config = getConfig();
                            if (!originConfig.equals(config)) {
                                confirmListener.onConfirm(new ConfirmEvent(this, config));
                            }
                        }
                    });

            // For a non-default baseline, the current copy is discarded and sent as a save, so the
            // cleared settings are persisted. For a default baseline the form is simply reset to
            // it.
            MButton discardButton = new MButton("Clear")
                    .withListener((Button.ClickListener & Serializable) event -> {
                        RadiusConfigEntity config = getConfig();
                        if (!originConfig.isDefault()) {
                            config.discard();
                            confirmListener.onConfirm(new ConfirmEvent(this, config));
                        } else {
                            setConfig(originConfig);
                        }
                    });

            MButton testButton = new MButton("Show test")
                    .withListener((Button.ClickListener & Serializable) event -> testButtonShowHide(event.getButton()));

            // Test credentials from the nested widget reach the listener only if this form also
            // validates.
            radiusTestWidget.addConfirmListener((RadiusTestWidget.ConfirmEvent event) -> {
                onTestRequest(event.getUsername(), event.getPassword());
            });

            this.withFullWidth();

            this.add(new MVerticalLayout()
                            .withStyleName("margin-right", "l")
                            .withMargin(false)
                            .withUndefinedWidth()
                            .add(new MFormLayout().with(serverAddressTextField, authPortTextField, authProtocolComboBox, acctPortTextField, secretTextField, enableRadiusCheckBox)
                                    .withUndefinedWidth())
                            .add(new MCssLayout()
                                    .add(confirmButton.withStyleName("margin-right"))
                                    .add(discardButton.withStyleName("margin-right"))
                                    .add(testButton))
            );
            this.add(radiusTestWidget.withUndefinedWidth());
        }

        /**
         * Flips the test panel's visibility and updates the caption to name the next action.
         */
        private void testButtonShowHide(Button button) {
            radiusTestWidget.setVisible(!radiusTestWidget.isVisible());

            if (radiusTestWidget.isVisible()) {
                button.setCaption("Hide test");
            } else {
                button.setCaption("Show test");
            }
        }

        /**
         * Sends a test event carrying the current config and the credentials, without saving
         * anything.
         */
        private void onTestRequest(String username, String password) {
            if (binder.validate().isOk()) {
                confirmListener.onConfirm(new ConfirmEvent(this, getConfig(), username, password));
            }
        }

        /**
         * Only one listener is kept; a later call replaces the earlier one.
         */
        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        /**
         * The binder edits the object returned by config.copy(), while originConfig keeps the
         * given object as the baseline.
         */
        public void setConfig(RadiusConfigEntity config) {
            originConfig = config;
            binder.setBean(config.copy());
        }

        /**
         * Empty port fields become the defaults on the bound bean itself. For example, an empty
         * auth port becomes 1812. The returned value is the bean's copy().
         */
        private RadiusConfigEntity getConfig() {
            RadiusConfigEntity config = binder.getBean();
            // empty port fields fall back to the standard radius ports
            if (config.getAcctPort() == null) {
                config.setAcctPort(Integer.parseInt(ACC_DEFAULT_PORT));
            }
            if (config.getAuthPort() == null) {
                config.setAuthPort(Integer.parseInt(AUTH_DEFAULT_PORT));
            }
            return config.copy();
        }

        /**
         * Forwards the service's boolean test result to the test panel's result label.
         */
        void onTestResult(boolean result) {
            radiusTestWidget.setTestResult(result);
        }

        /**
         * The constructor used decides the flag: the two-argument form marks a save, the
         * four-argument form marks a test with credentials.
         */
        static class ConfirmEvent extends EventObject {
            private boolean save = false;
            private boolean test = false;
            private final RadiusConfigEntity config;
            private String username;
            private String password;

            ConfirmEvent(Object source, RadiusConfigEntity config) {
                super(source);
                this.config = config;
                save = true;
            }

            ConfirmEvent(Object source, RadiusConfigEntity config, String username, String password) {
                super(source);
                this.config = config;
                this.username = username;
                this.password = password;
                test = true;
            }

            public boolean isSave() {
                return save;
            }

            public boolean isTest() {
                return test;
            }

            public RadiusConfigEntity getConfig() {
                return config;
            }

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }
        }
    }

    /**
     * Credential form for a Radius test. The event class doubles as the binder's bean, and valid
     * input is reported to a single confirm listener.
     */
    private static class RadiusTestWidget extends MVerticalLayout implements HasConfirmListener<RadiusTestWidget.ConfirmEvent> {

        private final MCssLayout resultContainer;
        private final MTextField usernameTestTextField = new MTextField("Username");
        private final PasswordField passwordTestTextField;
        private ConfirmListener<ConfirmEvent> confirmListener;
        BeanValidationBinder<ConfirmEvent> binder;

        RadiusTestWidget() {
            usernameTestTextField.setMaxLength(255);
            passwordTestTextField = new PasswordField("Password");
            passwordTestTextField.setMaxLength(255);

            resultContainer = new MCssLayout();

            binder = new BeanValidationBinder<>(ConfirmEvent.class);

            // Username and password are both required before Try it sends anything.
            binder.forField(usernameTestTextField)
                    .asRequired("Username is required!")
                    .bind(
                            ConfirmEvent::getUsername,
                            ConfirmEvent::setUsername);

            binder.forField(passwordTestTextField)
                    .asRequired("Password is required!")
                    .bind(
                            ConfirmEvent::getPassword,
                            ConfirmEvent::setPassword);

            // The event is built from the raw field values after validation passes.
            MButton testButton = new MButton("Try it").withListener((Button.ClickListener & Serializable) event -> {
                if (binder.validate().isOk()) {
                    confirmListener.onConfirm(new ConfirmEvent(this, usernameTestTextField.getValue(), passwordTestTextField.getValue()));
                }
            });

            this
                    .with(new MFormLayout().withUndefinedWidth()
                            .with(usernameTestTextField, passwordTestTextField)
                            .with(new MCssLayout()
                                    .add(testButton.withStyleName("margin-right"))))
                    .with(resultContainer)
                    .withMargin(false);
        }

        public void addConfirmListener(ConfirmListener<ConfirmEvent> confirmListener) {
            this.confirmListener = confirmListener;
        }

        /**
         * Showing the panel clears the previous result and binds a blank bean, so old credentials
         * are not shown again. Hiding keeps the state.
         */
        @Override
        public void setVisible(boolean visible) {

            if (visible) {
                resultContainer.removeAllComponents();
                binder.setBean(new ConfirmEvent(this, "", ""));
            }

            super.setVisible(visible);
        }

        /**
         * Replaces any earlier result label with one success or failure message.
         */
        void setTestResult(boolean result) {

            resultContainer.removeAllComponents();
            if (result) {

                resultContainer.addComponent(new Label("Tested successfully."));
            } else {
                resultContainer.addComponent(new Label("Test failed. Please validate Radius configuration and make sure username and password are valid."));
            }
        }

        /**
         * Setters let the binder write field values into this event while it serves as the form
         * bean.
         */
        static class ConfirmEvent extends EventObject {
            private String username;
            private String password;

            ConfirmEvent(Object source, String username, String password) {
                super(source);
                this.username = username;
                this.password = password;
            }

            public String getUsername() {
                return username;
            }

            public String getPassword() {
                return password;
            }

            public void setUsername(final String username) {
                this.username = username;
            }

            public void setPassword(final String password) {
                this.password = password;
            }
        }
    }

    /**
     * Window for adding a limit. Choosing an account narrows the shared tag filter to tags that
     * account lacks, and Confirm is enabled only while a tag is chosen. As an inner class it uses
     * the view's tag service and current user.
     */
    private class TagAccountWindow extends FWindow implements EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = 8571843154055523208L;

        private final ComponentStateProcessor stateProcessor = new ComponentStateProcessor();
        /**
         * Shared with tagComboBox: id is fetched, and name is fetched and searchable.
         * onSystemAccountValueChange mutates its exclusion.
         */
        private final TagFilter tagFilter = TagFilter.builder()
                .entityDescriptor(TagEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .name(FieldDescriptor.fetchAndSearch())
                        .build())
                .build();
        private final SystemAccountComboBox systemAccountComboBox;
        private final TagComboBox tagComboBox;

        TagAccountWindow(@NonNull final DravevanApi dravevanApi, @NonNull final GridWidget<?> grid) {
            this.setResizable(false);
            this.withCaptionAsOneLine("Limit access");

            // Empty selection is disallowed and the first account is preselected, so an account is
            // normally chosen.
            systemAccountComboBox = new SystemAccountComboBox(dravevanApi, false);
            systemAccountComboBox.setEmptySelectionAllowed(false);
            systemAccountComboBox.setCaption("Select account");
            systemAccountComboBox.selectFirst();
            systemAccountComboBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) this::onSystemAccountValueChange);

            tagComboBox = new TagComboBox(dravevanApi, tagFilter, false);

            tagComboBox.setPlaceholder("Select tag...");
            // Re-evaluates the Confirm button's enabled state whenever the tag choice changes.
            tagComboBox.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> stateProcessor.apply());

            MButton confirmBtn = new MButton("Confirm").withListener((Button.ClickListener & Serializable) event -> onSystemAccountToTagConfirmation(grid));

            this.setContent(
                    new MVerticalLayout()
                            .add(new MHorizontalLayout().add(systemAccountComboBox).add(tagComboBox))
                            .add(new MHorizontalLayout().withUndefinedSize()
                                    .add(new MButton("Cancel").withListener((Button.ClickListener & Serializable) event -> this.close()))
                                    .add(confirmBtn), Alignment.MIDDLE_CENTER));

            // Confirm stays disabled until tagComboBox holds a value.
            stateProcessor.add(confirmBtn, new ComponentStateProcessor.ConditionExecutor(() -> Objects.nonNull(tagComboBox.getValue()), confirmBtn::setEnabled));
        }

        /**
         * Tags the account with the chosen tag by name, then refreshes the grid and closes. A
         * missing tag or a ServiceException only shows a notice and leaves the window open.
         */
        private void onSystemAccountToTagConfirmation(GridWidget<?> grid) {
            try {
                SystemAccountEntity account = systemAccountComboBox.getValue();
                Optional<TagEntity> tagOptional = tagComboBox.getSelectedItem();
                if (tagOptional.isPresent()) {
                    TagEntity tag = tagOptional.get();

                    vaadinTagService.tagAccount(account.getUsername(), tag.getName(), getUser().copy());
                    grid.refreshRows();
                    this.close();
                } else {
                    UiUtils.showSanitizedNotification("Warning", "Tag must be selected", Notification.Type.ASSISTIVE_NOTIFICATION);
                }
            } catch (ServiceException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.ASSISTIVE_NOTIFICATION);
            }
        }

        /**
         * Resets after showing, so the lists are reloaded every time the window opens.
         */
        void open() {
            UiUtils.showWindow(this, UI.getCurrent());
            this.reset();
            this.focus();
        }

        /**
         * Reloads the accounts and selects the first one, which may trigger the value listener. It
         * then clears and reloads the tags, and applies the state processor, which disables
         * Confirm now that no tag is chosen.
         */
        void reset() {
            systemAccountComboBox.refresh();
            systemAccountComboBox.selectFirst();

            tagComboBox.clear();
            tagComboBox.refresh();

            stateProcessor.apply();
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            // Any tag set change clears the choice and reloads the list so a removed tag cannot be
            // submitted.
            if (event instanceof TagRemovedEvent || event instanceof TagCreatedEvent || event instanceof net.dravevan.service.tag.event.TagCreatedEvent) {
                tagComboBox.clear();
                tagComboBox.refresh();
            }
        }

        /**
         * A cleared account value is ignored. Otherwise the filter is set to exclude the new
         * account's tags, and the tag box is cleared and reloaded to match.
         */
        private void onSystemAccountValueChange(HasValue.ValueChangeEvent<SystemAccountEntity> event) {
            SystemAccountEntity account = event.getValue();
            if (Objects.nonNull(account)) {
                // offer only tags the selected account is not limited to yet
                tagFilter.setExclude(TagFilter.Exclude.builder()
                        .accountExclusion(TagFilter.AccountExclusion.builder()
                                .account(account)
                                .build())
                        .build());

                tagComboBox.clear();
                tagComboBox.refresh();
            }
        }
    }

    /**
     * Popup that sets the role of the first selected account in the Users grid.
     */
    private class SetRolePopup extends AbstractCustomPopup {

        private static final long serialVersionUID = 2364187832297346444L;

        private final GridWidget<SystemAccountEntity> grid;
        private ComboBox<Role> roleComboBox;

        /**
         * The service returns the updated account, which replaces its row. If the account no
         * longer exists, a warning is shown and all rows reload. The popup closes in both cases.
         */
        protected void onSubmit() {
            Role role = roleComboBox.getValue();
            SystemAccountEntity account = grid.getFirstSelectedEntity();

            try {
                SystemAccountEntity freshAccount = managementService.setAccountRole(account, role, getUser().copy());
                grid.updateRow(freshAccount);
            } catch (NotFoundException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                grid.refreshRows();
            }

            this.setPopupVisible(false);
        }

        @Override
        protected Component getHeader() {
            return new H2("Set account access role");
        }

        @Override
        protected Component getBody() {
            // roleComboBox is assigned only here, so onSubmit and setRoleComboBoxValue depend on
            // the body having been built.
            roleComboBox = new FComboBox<>("Select role");
            roleComboBox.setItems(Arrays.asList(Role.values()));
            // Same caption transform as the grid's Role column, so READ_ONLY reads "Read only" in
            // both places.
            roleComboBox.setItemCaptionGenerator((ItemCaptionGenerator<Role> & Serializable) role -> StringUtils.capitalize(role.toString().toLowerCase().replace("_", " ")));
            roleComboBox.setEmptySelectionAllowed(false);

            // Opens the access roles documentation in a new tab.
            Link accessRoleLink = new Link(ApplicationName.VALUE + " wiki", new ExternalResource(documentationProperties.getAccessRolesLink()));
            accessRoleLink.setTargetName("_blank");

            return new MVerticalLayout().withFullWidth().withMargin(false)
                    .add(new MCssLayout()
                            .add(new Span("To see explanation for each access role,"))
                            .add(new Br())
                            .add(new Span("read").withStyleName("white-space-right"))
                            .add(accessRoleLink)
                            .add(new Span("article, please.").withStyleName("white-space-left"))
                            .withStyleName("text-center", "font-small"))
                    .add(roleComboBox, Alignment.MIDDLE_CENTER);
        }

        protected String getSubmitButtonCaption() {
            return "Set";
        }

        /**
         * Preselects the account's current role when the popup opens.
         */
        protected void setRoleComboBoxValue(@NonNull Role role) {
            roleComboBox.setSelectedItem(role);
        }

        /**
         * The grid is kept so that onSubmit acts on the current selection at submit time.
         */
        public SetRolePopup(final GridWidget<SystemAccountEntity> grid) {
            this.grid = grid;
        }
    }
}
