/*
 * A Spring-managed Vaadin view with two stack panels: one for device login credentials and one for
 * CLI mode change passwords. Each panel gets a grid with role- and selection-gated header buttons
 * that open add, edit, show, remove, comment and usage popups. Each call to enter discards the
 * components and runs buildUi, which creates the popups and hands the two stack-open callbacks to
 * UiUtils.createStackPanel; those callbacks build the grids and store them in fields. Application
 * events reach onEvent, which refreshes or patches rows in those grids. The two inner usage
 * windows list the devices that use one entry and re-query when events change which devices the
 * user can see.
 */
package net.dravevan.ui.view;

import com.google.common.collect.Sets;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataKeyMapper;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.StyleGenerator;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.CommandExecutor;
import net.dravevan._new.application.cli_mode_change_password.domain.event.AbstractCliModeChangePasswordEvent;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordCreatedEvent;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordDeletedEvent;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordEnabledHighSecurityEvent;
import net.dravevan._new.application.cli_mode_change_password.domain.event.CliModeChangePasswordUpdatedDescriptionEvent;
import net.dravevan._new.application.credentials.domain.event.CredentialsCreatedEvent;
import net.dravevan._new.application.credentials.domain.event.CredentialsRemovedEvent;
import net.dravevan._new.application.credentials.domain.event.CredentialsUpdatedEvent;
import net.dravevan._new.application.credentials.use_case.credentials_delete.CredentialsDeleteCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.application.zone.domain.event.DevicesAffectedByZoneDeletionEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan._new.ui.view.credentials.CreateCredentialsPopup;
import net.dravevan._new.ui.view.credentials.DeleteCredentialsConfirmationPopup;
import net.dravevan._new.ui.view.credentials.EditCliModeChangePasswordPopup;
import net.dravevan._new.ui.view.credentials.EditCredentialsPopup;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;
import net.dravevan.common.ui.NetCoreIcons;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.paragraph.Paragraph;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.AbstractBaseEvent;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.ParagraphElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.CredentialsType;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.dto.CliModeChangePasswordInfo;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.service.pub.vaadin.VaadinCommentService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;
import net.dravevan.service.zone.event.ZoneTagsChangedEvent;
import net.dravevan.ui.view.provider.CliModeChangePasswordProvider;
import net.dravevan.ui.view.provider.DeviceCredentialsProvider;
import net.dravevan.ui.widget.AddCliModeChangePasswordPopup;
import net.dravevan.ui.widget.CommentWindow;
import net.dravevan.ui.widget.ShowCliModeChangePasswordPopup;
import net.dravevan.ui.widget.ShowDeviceCredentialPopup;
import net.dravevan.unsorted.event.CommentEvent;
import net.dravevan.unsorted.event.ConfigurePasswordToDeviceBindingChanged;
import net.dravevan.unsorted.event.DeviceCredentialsToDeviceBindingChanged;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;
import net.dravevan.unsorted.event.DeviceZoneChangedEvent;
import net.dravevan.unsorted.event.EnablePasswordToDeviceBindingChanged;
import net.dravevan.unsorted.event.EntitySetChangeEvent;
import net.dravevan.unsorted.event.EntitySetOperation;

import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * View for managing device credentials and CLI mode change passwords.
 */
@SpringView(name = CredentialsView.VIEW)
@Slf4j
public class CredentialsView extends AbstractApplicationView {

    private static final long serialVersionUID = 3132224202130603279L;

    /**
     * Text fragments for the comment-window header lines and the usage-window labels, which show
     * only lengths and never secret values. DESCRIPTION is used both as a column id and as a
     * caption.
     */
    private static final String CHARACTERS_LONG = " characters long";
    private static final String USERNAME = "Username: ";
    private static final String PASSWORD = "Password: ";
    private static final String DESCRIPTION = "description";
    private static final String TYPE = "Type: ";

    public static final String VIEW = "menu/settings/credentials";

    @NonNull
    private final DravevanApi dravevanApi;

    /**
     * Serves the grid providers, the usage counts and pages, saving and deleting CLI mode change
     * passwords, and the high-security-mode flag that is read when the Add popups open.
     */
    private final VaadinCredentialService credentialsService;

    /**
     * Backs the save, delete and fetch functions in both comment-window configs.
     */
    private final VaadinCommentService vaadinCommentService;

    /**
     * Assigned only at the end of onDeviceCredentialsStackOpen. Listeners and onEvent read this
     * field when they run, not when they are created, so they act on whichever grid was built
     * last.
     */
    private GridWidget<DeviceCredentialEntity> credentialGridWidget;
    private CreateCredentialsPopup createCredentialsPopup;
    private EditCredentialsPopup editCredentialsPopup;
    private ShowDeviceCredentialPopup showDeviceCredentialPopup;

    /**
     * Created once per buildUi. showDevices replaces the window's grid on each use.
     */
    private ShowCredentialsUsageWindow showCredentialsUsageWindow;

    /**
     * Assigned only at the end of onCliModeChangePasswordStackOpen and read later by event
     * handlers and popup listeners.
     */
    private GridWidget<CliModeChangePasswordEntity> cliModeChangePasswordGridWidget;
    private AddCliModeChangePasswordPopup addCliModeChangePasswordPopup;
    private EditCliModeChangePasswordPopup editCliModeChangePasswordPopup;
    private ShowCliModeChangePasswordPopup showCliModeChangePasswordPopup;

    private ShowCliModeChangePasswordUsageWindow showCliModeChangePasswordUsageWindow;

    /**
     * Read by the password column renderers each time a cell is rendered. The "Show all passwords"
     * buttons toggle these flags and buildUi resets them to false. New buttons start with the
     * "Show all" caption, so the flags must start false to match.
     */
    private boolean showAllDeviceCredentialsPasswords = false;
    private boolean showAllCliModeChangePasswords = false;

    /**
     * Comment windows open for CLI mode change passwords. Each window's close listener removes it
     * from this set, which can happen while forEach is closing windows. A concurrent set's
     * iterator does not throw ConcurrentModificationException in that case.
     */
    private Set<CommentWindow<CliModeChangePasswordEntity>> epCommentWindows = Sets.newConcurrentHashSet();
    /**
     * Built in onCliModeChangePasswordStackOpen and attached to every CLI-password comment window
     * opened afterwards.
     */
    private CommentWindow.Config<CliModeChangePasswordEntity> epConfig;

    /**
     * Open device-credential comment windows. This set is kept the same way as epCommentWindows,
     * and onEvent closes all of them when credentials are removed.
     */
    private Set<CommentWindow<DeviceCredentialEntity>> dcCommentWindows = Sets.newConcurrentHashSet();
    private CommentWindow.Config<DeviceCredentialEntity> dcConfig;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        // The superclass runs first so that role and user state is in place before buildUi reads
        // getRole(). Each navigation into the view rebuilds the whole UI.
        super.enter(event);

        buildUi(this.getRole());
    }

    @Override
    public void onEvent(final AbstractBaseEvent<DravevanUser> event) {
        // Base handling runs first, then the event type picks which grid to refresh or patch.
        // Events that match no branch are ignored here.
        super.onEvent(event);
        // The entity class is compared by identity, so a subclass of either entity type matches
        // neither branch.
        if (event instanceof EntitySetChangeEvent) {
            EntitySetChangeEvent esce = (EntitySetChangeEvent) event;
            if (esce.getEntityClass() == DeviceCredentialEntity.class) {
                credentialGridWidget.refreshRows();
            } else if (esce.getEntityClass() == CliModeChangePasswordEntity.class) {
                cliModeChangePasswordGridWidget.refreshRows();
                // Selection is reset only on REMOVE, because removed rows could otherwise stay
                // selected after the refresh.
                if (esce.getOperation().equals(EntitySetOperation.REMOVE)) {
                    cliModeChangePasswordGridWidget.resetSelectionModel();
                }
            }
        } else if (event instanceof CliModeChangePasswordCreatedEvent) {
            cliModeChangePasswordGridWidget.refreshRows();
        } else if (event instanceof CliModeChangePasswordUpdatedDescriptionEvent || event instanceof CliModeChangePasswordEnabledHighSecurityEvent) {
            // The show-password popup is told to close only when it is visible and security was
            // just enabled. The event's id is passed along with the call.
            if (event instanceof CliModeChangePasswordEnabledHighSecurityEvent && showCliModeChangePasswordPopup.isPopupVisible()) {
                showCliModeChangePasswordPopup.closeOnSecurityEnabled(((CliModeChangePasswordEnabledHighSecurityEvent) event).getId());
            }
            // look up the displayed row by its password and update it in place
            final DataKeyMapper<CliModeChangePasswordEntity> keyMapper = cliModeChangePasswordGridWidget.getGrid().getDataCommunicator().getKeyMapper();
            // The probe entity carries only the password. has and key therefore find a displayed
            // row only when the key mapper treats the probe as equal to that row.
            final CliModeChangePasswordEntity cliModeChangePassword = new CliModeChangePasswordEntity();
            cliModeChangePassword.setPassword(((AbstractCliModeChangePasswordEvent) event).getPassword());
            // Rows the mapper does not hold are left for the next refresh. The notification below
            // still appears either way.
            if (keyMapper.has(cliModeChangePassword)) {
                String key = keyMapper.key(cliModeChangePassword);
                // get returns the instance the grid already holds. Mutating it and calling
                // updateRow re-renders that one row without reloading from the provider.
                final CliModeChangePasswordEntity password = keyMapper.get(key);
                if (event instanceof CliModeChangePasswordUpdatedDescriptionEvent) {
                    password.setDescription(((CliModeChangePasswordUpdatedDescriptionEvent) event).getDescription());
                } else {
                    password.setHighSecurityMode(true);
                }
                cliModeChangePasswordGridWidget.updateRow(password);
            }

            // Shown for both description and high-security updates, whether or not a matching row
            // was on screen.
            UiUtils.showSanitizedNotification("CLI mode change password edit","CLI mode change password updated", Notification.Type.ASSISTIVE_NOTIFICATION);
        } else if (event instanceof CliModeChangePasswordDeletedEvent) {
            cliModeChangePasswordGridWidget.refreshRows();
        } else if (event instanceof CredentialsRemovedEvent) {
            // After credentials are removed, the selection is cleared and every open
            // device-credential comment window is closed, not only those for the removed entries.
            credentialGridWidget.refreshRows();
            credentialGridWidget.resetSelectionModel();
            dcCommentWindows.forEach(Window::close);
        } else if (event instanceof CredentialsUpdatedEvent) {

            // The popup is closed only for updates that enabled security while the popup is
            // showing. The grid refresh and the notification happen for every update.
            if (((CredentialsUpdatedEvent) event).isSecurityEnabled() && showDeviceCredentialPopup.isPopupVisible()) {
                showDeviceCredentialPopup.closeOnSecurityEnabled(((CredentialsUpdatedEvent) event).getCredentialId());
            }

            credentialGridWidget.refreshRows();
            UiUtils.showSanitizedNotification("Credentials edit", "Credential updated", Notification.Type.ASSISTIVE_NOTIFICATION);
        } else if (event instanceof CredentialsCreatedEvent) {
            credentialGridWidget.refreshRows();
        } else if (event instanceof CommentEvent) {
            // A comment change can flip whether the comment icon column shows a button, so the row
            // for the commented entity is re-rendered.
            CommentEvent ce = (CommentEvent) event;
            if (ce.getCommentTarget() instanceof DeviceCredentialEntity) {
                credentialGridWidget.updateRow((DeviceCredentialEntity) ce.getCommentTarget());
            } else if (ce.getCommentTarget() instanceof CliModeChangePasswordEntity) {
                cliModeChangePasswordGridWidget.updateRow((CliModeChangePasswordEntity) ce.getCommentTarget());
            }
        } else if (event instanceof DeviceCredentialsToDeviceBindingChanged) {
            // Binding changes alter the bound and used device counts, which are only reloaded by a
            // full refresh.
            credentialGridWidget.refreshRows();
        } else if (event instanceof EnablePasswordToDeviceBindingChanged || event instanceof ConfigurePasswordToDeviceBindingChanged) {
            cliModeChangePasswordGridWidget.refreshRows();
        }
    }

    @Override
    protected void buildUi(final Role role) {

        // Without this, every call to enter would append another pair of stack panels.
        this.removeAllComponents();

        showAllDeviceCredentialsPasswords = false;
        showAllCliModeChangePasswords = false;

        // The created listener reads credentialGridWidget at call time, so it reaches the grid
        // assigned later when the stack panel opens.
        this.createCredentialsPopup = new CreateCredentialsPopup(this.getDravevanApi());
        this.createCredentialsPopup.build();
        this.createCredentialsPopup.setCredentialsCreatedListener(() -> credentialGridWidget.refreshRows());

        this.editCredentialsPopup = new EditCredentialsPopup(this.getDravevanApi());
        // The edited id is ignored. Any edit reloads every row.
        this.editCredentialsPopup.setEditedListener(id -> credentialGridWidget.refreshRows());
        this.editCredentialsPopup.build();

        this.editCliModeChangePasswordPopup = new EditCliModeChangePasswordPopup(this.getDravevanApi());
        // As with the device-credential edit popup, the id is ignored and all rows are reloaded.
        this.editCliModeChangePasswordPopup.setEditedListener(id -> cliModeChangePasswordGridWidget.refreshRows());
        this.editCliModeChangePasswordPopup.build();

        this.showDeviceCredentialPopup = new ShowDeviceCredentialPopup();

        this.showCredentialsUsageWindow = new ShowCredentialsUsageWindow();

        this.addCliModeChangePasswordPopup = new AddCliModeChangePasswordPopup();
        this.addCliModeChangePasswordPopup.build();
        // The popup is hidden only after a successful save. On a ServiceException its message is
        // shown, the popup stays open for correction, and the grid is not refreshed.
        this.addCliModeChangePasswordPopup.addConfirmListener(e -> {
            AddCliModeChangePasswordPopup.EnablePasswordAdditionEvent event = e;
            try {
                // Each service call in this view gets a copy of the current user.
                credentialsService.save(event.getCliModeChangePassword(), this.getUser().copy());
                addCliModeChangePasswordPopup.setPopupVisible(false);
            } catch (ServiceException ex) {
                UiUtils.showSanitizedNotification("Info", ex.getMessage(), Notification.Type.HUMANIZED_MESSAGE);
                return;
            }

            cliModeChangePasswordGridWidget.refreshRows();
        });

        // Both show-password popups are created here, and onEvent may close them when security is
        // enabled.
        this.showCliModeChangePasswordPopup = new ShowCliModeChangePasswordPopup();

        this.showCliModeChangePasswordUsageWindow = new ShowCliModeChangePasswordUsageWindow();

        final UI ui = getUI();

        // Each stack panel is given a callback that receives the panel and fills its content. The
        // grids and popup wiring for that panel come into being only when the callback runs.
        MPanel deviceCredentialsStack = UiUtils.createStackPanel(ui, "Device credentials", true, this::onDeviceCredentialsStackOpen);
        MPanel cliModeChangePasswordStack = UiUtils.createStackPanel(ui, "Cli mode change passwords", true, this::onCliModeChangePasswordStackOpen);

        this.add(deviceCredentialsStack);
        this.add(cliModeChangePasswordStack);

        // MarginInfo takes top, right, bottom, left, so only the top margin is set.
        this.setMargin(new MarginInfo(true, false, false, false));

        // An undefined height lets the view grow with the stack panels instead of clipping them.
        this.withUndefinedHeight();
    }

    private void onCliModeChangePasswordStackOpen(MPanel stack) {
        // The four functions given to the config are: save a comment, delete a comment, build the
        // window's header lines, and fetch comments. Save sets the owner and the target, keeps the
        // comment returned by the service, and re-renders the row so the comment icon appears.
        this.epConfig = new CommentWindow.Config<>(
                (comment, cliModeChangePassword) -> {
                    comment.setOwner(this.getAccount());
                    comment.setEnablePassword(cliModeChangePassword);
                    comment = vaadinCommentService.saveComment(
                            comment, cliModeChangePassword, this.getUser().copy()
                    );
                    this.cliModeChangePasswordGridWidget.updateRow(cliModeChangePassword);
                    return comment;
                },
                (comment, cliModeChangePassword) -> {
                    // After a delete, the row is re-rendered only when no comments remain, since
                    // the icon column depends only on whether any exist.
                    vaadinCommentService.deleteComment(comment, cliModeChangePassword, this.getUser().copy());
                    if (!vaadinCommentService.hasComments(cliModeChangePassword, this.getUser().copy())) {
                        this.cliModeChangePasswordGridWidget.updateRow(cliModeChangePassword);
                    }
                },
                (cliModeChangePassword) -> {
                    // The header reveals only the length. An 8-character password gives "Password:
                    // 8 characters long".
                    String info = "Password: " + cliModeChangePassword.getPassword().length() + " characters long";
                    final CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder().text(info).build();
                    return Collections.singletonList(first);
                }, vaadinCommentService::getComments
        );

        // The provider queries credentialsService. Its setSearchWithinPassword switch is toggled
        // together with the show-all flag below.
        GridWidget<CliModeChangePasswordEntity> grid = new GridWidget<>(new CliModeChangePasswordProvider(credentialsService));
        grid.getGrid().addColumn((ValueProvider<CliModeChangePasswordEntity, String>) cliModeChangePassword -> {
            // Plain text is shown only when show-all is on and the entry is not in high security
            // mode. Otherwise every character becomes '*', so "abc1" renders as "****". "." does
            // not match line terminators, so those would stay unmasked.
            if (showAllCliModeChangePasswords && !cliModeChangePassword.isHighSecurityMode()) {
                return cliModeChangePassword.getPassword();
            } else {
                return Pattern.compile(".").matcher(cliModeChangePassword.getPassword()).replaceAll("*");
            }
        }).setId("password").setMaximumWidth(400).setCaption("Password");

        grid.getGrid().addColumn(CliModeChangePasswordEntity::getDescription).setId(DESCRIPTION).setMaximumWidth(250).setCaption("description");
        grid.getGrid().addColumn(CliModeChangePasswordEntity::getUsedAsEnable).setId("usedAsEnable").setCaption("Used as enable");
        grid.getGrid().addColumn(CliModeChangePasswordEntity::getUsedAsConfigure).setId("usedAsConfigure").setCaption("Used as configure");
        grid.getGrid().addColumn(CliModeChangePasswordEntity::getBoundAsEnable).setId("boundAsEnable").setCaption("Bound as enable");
        grid.getGrid().addColumn(CliModeChangePasswordEntity::getBoundAsConfigure).setId("boundAsConfigure").setCaption("Bound as configure");
        // Returning null from the component column leaves the cell empty for entries without
        // comments.
        grid.getGrid().addComponentColumn(this::buildCommentColumnIfCliModeChangePasswordHasComments).setSortable(false).setId("comment");

        grid.addHeaderComponent(new MButton("Add").withListener(event -> {
            // Secure mode is read from the service on every click, so the popup reflects the
            // current global setting.
            this.addCliModeChangePasswordPopup.setSecureMode(this.credentialsService.isHighSecurityMode());
            this.addCliModeChangePasswordPopup.setPopupVisible(true);
        }), (ComponentCondition) () -> this.getRole() != Role.READ_ONLY, this.addCliModeChangePasswordPopup);

        // Enabled only for non-read-only users with exactly one row selected, so
        // getFirstSelectedEntity has a row to return.
        grid.addHeaderComponent(new MButton("Edit").withListener(event -> {
            CliModeChangePasswordEntity cliModeChangePassword = grid.getFirstSelectedEntity();
            this.editCliModeChangePasswordPopup.edit(cliModeChangePassword.getId(), cliModeChangePassword.getDescription(), cliModeChangePassword.isHighSecurityMode());
            this.editCliModeChangePasswordPopup.setPopupVisible(true);
        }), new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_ONE), this.editCliModeChangePasswordPopup);

        // Built once per stack open and reused by every Remove click.
        ConfirmDialogPopupV3 enPasswordRemovalDialog = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .title("Delete these cli mode change passwords ?")
                        .descriptionLayout(
                                new MCssLayout()
                                        .add(
                                                new Span(
                                                        "Deleting this cli mode change passwords will remove them from " + ApplicationName.VALUE + "."),
                                                new Br(),
                                                new Br())
                                        .add(new Span("Any devices using them these cli mode change passwords will be re-discovered."))
                                        .add(
                                                new Br(),
                                                new Br())
                                        .add(new Span(
                                                "Any devices these cli mode change passwords were bound to will be switched to 'Discover' cli mode change password method, all will be re-discovered.")
                                        )
                        )
                        .build()
        );
        grid.addHeaderComponent(new MButton("Remove").withListener(event -> {
            // The confirmation listener is replaced on each Remove click and reads the selection
            // when confirm is pressed, not when Remove was clicked. On a ServiceException the
            // warning is shown and the dialog stays open with the grid untouched.
            enPasswordRemovalDialog.setConfirmationListener(() -> {
                final Set<CliModeChangePasswordEntity> cliModeChangePasswords = cliModeChangePasswordGridWidget.getSelectedEntities();
                try {
                    credentialsService.delete(cliModeChangePasswords, this.getUser().copy());
                } catch (ServiceException e) {
                    UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // Selection is reset after the refresh so deleted entities do not stay selected.
                // The dialog closes only on success.
                this.cliModeChangePasswordGridWidget.refreshRows();
                this.cliModeChangePasswordGridWidget.resetSelectionModel();

                enPasswordRemovalDialog.close();
            });

            enPasswordRemovalDialog.setDeclineListener(enPasswordRemovalDialog::close);
            // SELECTION_POSITIVE allows one or more rows, and the multi-selection model set below
            // is what makes removing several at once possible.
            enPasswordRemovalDialog.show();
        }), new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_POSITIVE), enPasswordRemovalDialog);

        grid.addHeaderComponent(
                new MButton("Show password").withListener(event -> {
                    final CliModeChangePasswordEntity cliModeChangePassword = grid.getFirstSelectedEntity();
                    // The bean passes the high-security flag along with the password, and what is
                    // displayed is left to the popup.
                    this.showCliModeChangePasswordPopup.show(
                            ShowCliModeChangePasswordPopup.CliModeChangePasswordBean
                                    .builder()
                                    .id(cliModeChangePassword.getId())
                                    .password(cliModeChangePassword.getPassword())
                                    .highSecurityMode(cliModeChangePassword.isHighSecurityMode())
                                    .build()
                    );
                }),
                new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_ONE),
                this.showCliModeChangePasswordPopup
        );

        grid.addHeaderComponent(
                new MButton("Show all passwords").withWidth("200px").withListener(
                        event -> {
                            // The button caption doubles as the toggle state, so the caption
                            // literals here must match the text the button was created with.
                            // Turning show-all on also lets the provider's search match password
                            // text, keeping search consistent with what is visible.
                            if (event.getButton().getCaption().equals("Show all passwords")) {
                                event.getButton().setCaption("Hide all passwords");
                                showAllCliModeChangePasswords = true;
                                ((CliModeChangePasswordProvider) grid.getEntityProvider()).setSearchWithinPassword(true);
                                // The refresh makes the password column render again with the new
                                // flag.
                                grid.refreshRows();
                            } else {
                                event.getButton().setCaption("Show all passwords");
                                showAllCliModeChangePasswords = false;
                                ((CliModeChangePasswordProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                                grid.refreshRows();
                            }
                        }
                ),
                (ComponentCondition) () -> this.getRole() != Role.READ_ONLY
        );

        grid.addHeaderComponent(
                new MButton("Show usage").withListener(event -> {
                    // No role condition applies to this button, so read-only users can open the
                    // usage window as well.
                    this.showCliModeChangePasswordUsageWindow.showDevices(grid.getFirstSelectedEntity());
                }),
                DefinedConditions.SELECTION_ONE
        );

        grid.addSearchField();

        grid.addHeaderComponent(
                new MButton().withCaption("Comment").withStyleName("button-right").withListener(e -> {
                    // Any window already open for the same entity, compared with Objects.equals,
                    // is closed first. This keeps at most one window per entity among those
                    // tracked in epCommentWindows.
                    CliModeChangePasswordEntity cliModeChangePassword = grid.getFirstSelectedEntity();

                    epCommentWindows.forEach(window -> {
                        if (Objects.equals(window.getCommentsTarget(), cliModeChangePassword)) {
                            window.close();
                        }
                    });

                    CommentWindow<CliModeChangePasswordEntity> epCommentWindow = new CommentWindow<>(this.getRole(), cliModeChangePassword);
                    epCommentWindow.setConfig(epConfig);
                    // The window is registered with the view's event listeners so it can react to
                    // application events while open.
                    this.addEventListener(epCommentWindow);
                    epCommentWindow.showComments(CommentWindow.DisplayMode.FULL);
                    // The close listener keeps epCommentWindows limited to open windows. Closing
                    // the windows in the loop above triggers it too.
                    epCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> {
                        epCommentWindows.remove(epCommentWindow);
                    });
                    epCommentWindows.add(epCommentWindow);
                })
                , new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_ONE)

        );

        // Multi selection is needed for Remove to delete several entries. The SELECTION_ONE
        // conditions disable the single-entity buttons when more than one row is selected.
        grid.withMultiSelectionModel();
        // Assigned only after the grid is fully configured. Listeners created above read the
        // field, not the local variable.
        this.cliModeChangePasswordGridWidget = grid;

        // An explanation popup without title or footer, opened by the link button under the grid.
        ConfirmDialogPopupV3 infoPopup = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .descriptionLayout(new MCssLayout()
                                .add(new Paragraph("These passwords will be used when switching devices into Enable / Configure mode. "
                                        + ApplicationName.VALUE + " will discover which password to use automatically, or you can bind a password to devices manually."))
                                .add(new Paragraph("Please note that the password of the login user will always be tried to switch to Enable / Configure mode first.")))
                        .withTitle(false)
                        .withFooter(false)
                        .build()
        );

        stack.setContent(new MPanel().withStyleName("stackpanel-content")
                .withContent(
                        new MVerticalLayout().withSpacing(false)
                                .add(grid)
                                .add(
                                        new MHorizontalLayout().withUndefinedSize()
                                                .add(infoPopup)
                                                .add(
                                                        new MButton("When will these passwords be used?")
                                                                .withStyleName("link", "font-small")
                                                                .withListener(e -> infoPopup.show())
                                                ),
                                        Alignment.MIDDLE_RIGHT
                                )
                )
                .withWidth(100, Sizeable.Unit.PERCENTAGE)
        );
    }

    private Component buildCommentColumnIfCliModeChangePasswordHasComments(CliModeChangePasswordEntity cliModeChangePassword) {
        // This runs for each rendered row and asks the comment service obtained from DravevanApi.
        // Rows without comments get null and show nothing.
        if (this.getDravevanApi().getCommentService().hasComments(cliModeChangePassword, this.getUser().copy())) {
            return new MButton().withListener(e -> {
                // Works like the header Comment button, except that the window opens in PARTIAL
                // display mode instead of FULL.
                epCommentWindows.forEach(window -> {
                    if (Objects.equals(window.getCommentsTarget(), cliModeChangePassword)) {
                        window.close();
                    }
                });

                CommentWindow<CliModeChangePasswordEntity> epCommentWindow = new CommentWindow<>(this.getRole(), cliModeChangePassword);
                epCommentWindow.setConfig(epConfig);
                this.addEventListener(epCommentWindow);

                epCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                epCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> {
                    epCommentWindows.remove(epCommentWindow);
                });
                epCommentWindows.add(epCommentWindow);
            }).withStyleName("borderless").withStyleName(ValoTheme.BUTTON_ICON_ONLY).withStyleName("cursor-pointer").withStyleName("grid-icon").withIcon(NetCoreIcons.COMMENT);
        } else {
            return null;
        }
    }

    private void onDeviceCredentialsStackOpen(MPanel stack) {

        // Same four-function shape as epConfig. The header lines come from the static
        // getHeaderLinesForCommentWindow, which varies by credential type.
        this.dcConfig = new CommentWindow.Config<>(
                (comment, deviceCredential) -> {
                    comment.setOwner(this.getAccount());
                    comment.setDeviceCredential(deviceCredential);
                    comment = vaadinCommentService.saveComment(comment, deviceCredential, this.getUser().copy());
                    this.credentialGridWidget.updateRow(deviceCredential);
                    return comment;
                },
                (comment, deviceCredential) -> {
                    vaadinCommentService.deleteComment(comment, deviceCredential, this.getUser().copy());
                    // As for CLI passwords, the row is re-rendered only once the last comment is
                    // gone.
                    if (!vaadinCommentService.hasComments(deviceCredential, this.getUser().copy())) {
                        this.credentialGridWidget.updateRow(deviceCredential);
                    }
                },
                CredentialsView::getHeaderLinesForCommentWindow, vaadinCommentService::getComments
        );
        GridWidget<DeviceCredentialEntity> grid = new GridWidget<>(new DeviceCredentialsProvider(credentialsService));
        grid.getGrid().addColumn((ValueProvider<DeviceCredentialEntity, String>) deviceCredential -> {
            // A null username is shown as "-".
            if (Objects.nonNull(deviceCredential.getUsername())) {
                return deviceCredential.getUsername();
            } else {
                return "-";
            }
        }).setId("username").setMaximumWidth(200).setCaption("Username");

        grid.getGrid().addColumn((ValueProvider<DeviceCredentialEntity, String>) deviceCredential -> {
            // A null password shows "-". Otherwise the same rule applies as for CLI passwords:
            // plain text only with show-all on and high security off, else one '*' per character.
            if (Objects.nonNull(deviceCredential.getPassword())) {
                if (showAllDeviceCredentialsPasswords && !deviceCredential.isHighSecurityMode()) {
                    return deviceCredential.getPassword();
                } else {
                    return Pattern.compile(".").matcher(deviceCredential.getPassword()).replaceAll("*");
                }
            } else {
                return "-";
            }
        }).setId("password").setMaximumWidth(200).setCaption("Password");
        // The type column shows the type's UI value, while the show-password bean below uses
        // toString().
        grid.getGrid().addColumn((ValueProvider<DeviceCredentialEntity, String>) deviceCredential -> deviceCredential.getType().getUiValue()).setMaximumWidth(200).setId("type").setCaption("Type");
        grid.getGrid().addColumn((ValueProvider<DeviceCredentialEntity, String>) DeviceCredentialEntity::getDescription).setMaximumWidth(200).setId(DESCRIPTION).setCaption(DESCRIPTION);
        grid.getGrid().addColumn(DeviceCredentialEntity::getUsedByCount).setId("usedByCount").setCaption("Used by devices");
        grid.getGrid().addColumn(DeviceCredentialEntity::getBoundCount).setId("boundCount").setCaption("Bound to devices");
        grid.getGrid().addComponentColumn(this::buildCommentColumnIfDeviceCredentialHasComments).setSortable(false).setId("comment");

        grid.addHeaderComponent(new MButton("Add").withListener(event -> {
            // High security mode is read from the service each time the popup opens.
            this.createCredentialsPopup.setHighSecurityMode(this.credentialsService.isHighSecurityMode());
            this.createCredentialsPopup.setPopupVisible(true);
        }), (AccessCondition) () -> this.getRole() != Role.READ_ONLY, this.createCredentialsPopup);

        grid.addHeaderComponent(new MButton("Edit").withListener(event -> {
            DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();
            this.editCredentialsPopup.edit(deviceCredential.getId(), deviceCredential.getDescription(), deviceCredential.isHighSecurityMode());
            this.editCredentialsPopup.setPopupVisible(true);
        }), new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_ONE), this.editCredentialsPopup);

        // Unlike the CLI-password removal, deletion goes through the credentials endpoint with a
        // command and returns a Result instead of throwing. The popup closes on both success and
        // failure.
        DeleteCredentialsConfirmationPopup deleteConfirmationPopup = new DeleteCredentialsConfirmationPopup();
        deleteConfirmationPopup.setConfirmationListener(() -> {
            // The command carries the ids of the rows selected at confirm time, each wrapped in
            // Identity, and a principal built from the user's account.
            final Result<?> result = this.dravevanApi.getCredentialsEndpoint().deleteCredentials(
                    CredentialsDeleteCommand.builder().credentialsIdentities(
                            grid.getSelectedEntities()
                                    .stream()
                                    .map(DeviceCredentialEntity::getId)
                                    .map(Identity::of)
                                    .collect(Collectors.toList()))
                            .principal(CommandExecutor.newInstance(this.getUser().getAccount()))
                            .build(),
                    this.getUser().copy()
            );

            // Only on success are rows reloaded and the selection cleared. A failure shows the
            // error details and leaves the grid as it was.
            if (result.isSuccess()) {
                grid.refreshRows();
                grid.resetSelectionModel();
            } else {
                UiUtils.showSanitizedNotification("Warning", result.error().getDetails(), Notification.Type.WARNING_MESSAGE);
            }

            deleteConfirmationPopup.close();
        });
        grid.addHeaderComponent(new MButton("Remove").withListener(event -> {
            deleteConfirmationPopup.show();
        }), new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_POSITIVE), deleteConfirmationPopup);

        grid.addHeaderComponent(
                new MButton("Show password").withListener(event -> {
                    final DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();
                    // Unlike the CLI-password bean, this one also carries the username, the SSH
                    // key, and the type as its toString().
                    this.showDeviceCredentialPopup.show(
                            ShowDeviceCredentialPopup.DeviceCredentialBean
                                    .builder()
                                    .id(deviceCredential.getId())
                                    .username(deviceCredential.getUsername())
                                    .password(deviceCredential.getPassword())
                                    .sshKey(deviceCredential.getSshKey())
                                    .highSecurityMode(deviceCredential.isHighSecurityMode())
                                    .type(deviceCredential.getType().toString())
                                    .build()
                    );
                }),
                new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_ONE),
                this.showDeviceCredentialPopup
        );

        grid.addHeaderComponent(
                new MButton("Show all passwords").withWidth("200px").withListener(
                        event -> {
                            // The caption acts as the toggle state, as in the CLI-password grid.
                            // This version refreshes once after either branch instead of inside
                            // each.
                            if (event.getButton().getCaption().equals("Show all passwords")) {
                                event.getButton().setCaption("Hide all passwords");
                                showAllDeviceCredentialsPasswords = true;
                                ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(true);
                            } else {
                                event.getButton().setCaption("Show all passwords");
                                showAllDeviceCredentialsPasswords = false;
                                ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                            }

                            grid.refreshRows();
                        }
                ),
                (ComponentCondition) () -> this.getRole() != Role.READ_ONLY
        );

        grid.addHeaderComponent(
                new MButton("Show usage").withListener(event -> {
                    // Like the CLI usage button, this needs only one selected row and no write
                    // role.
                    this.showCredentialsUsageWindow.showDevices(grid.getFirstSelectedEntity());
                }),
                DefinedConditions.SELECTION_ONE
        );

        grid.addSearchField();

        grid.addHeaderComponent(
                new MButton().withCaption("Comment").withStyleName("button-right").withListener(e -> {
                    // Any window already open for this credential is closed before the new one
                    // opens, and the new one is tracked in dcCommentWindows.
                    DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();

                    dcCommentWindows.forEach(window -> {
                        if (Objects.equals(window.getCommentsTarget(), deviceCredential)) {
                            window.close();
                        }
                    });

                    CommentWindow<DeviceCredentialEntity> dcCommentWindow = new CommentWindow<>(this.getRole(), deviceCredential);
                    dcCommentWindow.setConfig(dcConfig);
                    this.addEventListener(dcCommentWindow);
                    dcCommentWindow.showComments(CommentWindow.DisplayMode.FULL);
                    dcCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> {
                        dcCommentWindows.remove(dcCommentWindow);
                    });
                    dcCommentWindows.add(dcCommentWindow);
                })
                , new MultiCondition().add((AccessCondition) () -> this.getRole() != Role.READ_ONLY).add(DefinedConditions.SELECTION_ONE)

        );

        // Multi selection allows bulk Remove. The single-entity buttons stay gated by
        // SELECTION_ONE.
        grid.withMultiSelectionModel();
        // From here on, onEvent and the popup listeners reach this grid through the field.
        this.credentialGridWidget = grid;

        ConfirmDialogPopupV3 infoPopup = new ConfirmDialogPopupV3(
                ConfirmDialogPopupV3.Configuration.builder()
                        .descriptionLayout(new MCssLayout()
                                .add(new Paragraph("These credentials will be used to log in to devices. "
                                        + ApplicationName.VALUE + " will discover which credential to use automatically, or you can bind credentials to devices manually."))
                                .add(new Paragraph("If the device supports Enable / Configure modes, the password of the login user will always be tried to switch to enable mode. You can also configure other Enable / Configure mode passwords below.")))
                        .withTitle(false)
                        .withFooter(false)
                        .build()
        );

        stack.setContent(new MPanel().withStyleName("stackpanel-content")
                .withContent(
                        new MVerticalLayout().withSpacing(false)
                                .add(grid)
                                .add(
                                        new MHorizontalLayout().withUndefinedSize()
                                                .add(infoPopup)
                                                .add(
                                                        new MButton("When will these credentials be used?")
                                                                .withStyleName("link", "font-small")
                                                                .withListener(e -> infoPopup.show())
                                                ),
                                        Alignment.MIDDLE_RIGHT
                                )
                )
                .withWidth(100, Sizeable.Unit.PERCENTAGE)
        );
    }

    /**
     * Builds the comment-window header for a device credential from its type, showing only lengths
     * for secrets. For a USERNAME_PASSWORD credential with username "admin" and a 10-character
     * password, the lines are "Type: <ui value>", "Username: admin" and "Password: 10 characters
     * long". Each case relies on its type having the fields it reads set, since length() on a null
     * value throws NullPointerException. Any type outside the four cases throws
     * UnsupportedOperationException.
     */
    public static List<CommentWindow.HeaderLine> getHeaderLinesForCommentWindow(DeviceCredentialEntity deviceCredential) {
        List<CommentWindow.HeaderLine> headerLines = new LinkedList<>();

        switch (deviceCredential.getType()) {
            case USERNAME_PASSWORD:
                headerLines.add(CommentWindow.HeaderLine.builder().text(TYPE + deviceCredential.getType().getUiValue()).build());
                headerLines.add(CommentWindow.HeaderLine.builder().text(USERNAME + deviceCredential.getUsername()).build());
                headerLines.add(CommentWindow.HeaderLine.builder().text(PASSWORD + deviceCredential.getPassword().length() + CHARACTERS_LONG).build());
                break;
            case USERNAME_SSH:
                headerLines.add(CommentWindow.HeaderLine.builder().text(TYPE + deviceCredential.getType().getUiValue()).build());
                headerLines.add(CommentWindow.HeaderLine.builder().text(USERNAME + deviceCredential.getUsername()).build());
                headerLines.add(CommentWindow.HeaderLine.builder().text("SSH key: " + deviceCredential.getSshKey().length() + CHARACTERS_LONG).build());
                break;
            case PASSWORD_ONLY:
                headerLines.add(CommentWindow.HeaderLine.builder().text(TYPE + deviceCredential.getType().getUiValue()).build());
                headerLines.add(CommentWindow.HeaderLine.builder().text(PASSWORD + deviceCredential.getPassword().length() + CHARACTERS_LONG).build());
                break;
            case USERNAME_ONLY:
                headerLines.add(CommentWindow.HeaderLine.builder().text(TYPE + deviceCredential.getType().getUiValue()).build());
                headerLines.add(CommentWindow.HeaderLine.builder().text(USERNAME + deviceCredential.getUsername()).build());
                break;
            default:
                throw new UnsupportedOperationException("Unsupported operation for value: " + deviceCredential.getType());
        }

        return headerLines;
    }

    private Component buildCommentColumnIfDeviceCredentialHasComments(DeviceCredentialEntity deviceCredential) {
        // Runs for each rendered row. Rows without comments get null, so their cell stays empty.
        if (this.getDravevanApi().getCommentService().hasComments(deviceCredential, this.getUser().copy())) {
            return new MButton().withListener(e -> {
                dcCommentWindows.forEach(window -> {
                    if (Objects.equals(window.getCommentsTarget(), deviceCredential)) {
                        window.close();
                    }
                });

                // Opens in PARTIAL display mode, while the header Comment button uses FULL. Both
                // share dcConfig and the tracking set.
                CommentWindow<DeviceCredentialEntity> dcCommentWindow = new CommentWindow<>(this.getRole(), deviceCredential);
                dcCommentWindow.setConfig(dcConfig);
                this.addEventListener(dcCommentWindow);

                dcCommentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                dcCommentWindow.addCloseListener((Window.CloseListener & Serializable) closeEvent -> {
                    dcCommentWindows.remove(dcCommentWindow);
                });
                dcCommentWindows.add(dcCommentWindow);
            }).withStyleName("borderless").withStyleName(ValoTheme.BUTTON_ICON_ONLY).withStyleName("cursor-pointer").withStyleName("grid-icon").withIcon(NetCoreIcons.COMMENT);
        } else {
            return null;
        }
    }

    public CredentialsView(@NonNull final DravevanApi dravevanApi,
                           final VaadinCredentialService credentialsService,
                           final VaadinCommentService vaadinCommentService) {
        this.dravevanApi = dravevanApi;
        this.credentialsService = credentialsService;
        this.vaadinCommentService = vaadinCommentService;
    }

    /**
     * Usage window for one CLI mode change password. It registers itself as an event listener when
     * attached and unregisters on detach, so that access-related events can refresh its device
     * list.
     */
    private class ShowCliModeChangePasswordUsageWindow extends FWindow implements EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = -8678544224444486078L;

        /**
         * Stays null until showDevices finds a nonzero count, which is why refreshSecurity checks
         * for null.
         */
        private GridWidget<CliModeChangePasswordInfo> cliModeChangePasswordInfoGrid;
        /**
         * The entry being shown. The anonymous provider reads it at query time, so it must be set
         * before buildDeviceGrid runs.
         */
        private CliModeChangePasswordEntity cliModeChangePassword;
        /**
         * Fixed at 820px wide. resizeWindow switches it to full size once the window is at least
         * that wide.
         */
        private final MVerticalLayout tableWrapper;

        /**
         * The last count returned by the provider's size(). refreshSecurity compares against it to
         * decide whether to reload.
         */
        private int devicesCount;

        private ShowCliModeChangePasswordUsageWindow() {
            this.withCaptionAsOneLine("Cli mode change password usage");
            this.setResizable(false);
            this.tableWrapper = new MVerticalLayout().withSpacing(false).withMargin(true).withWidth("820px");
            this.setContent(this.tableWrapper);
            this.setResizable(true);

            // Each resize re-applies the wrapper sizing rule.
            addResizeListener((ResizeListener & Serializable) resizeEvent -> {
                resizeWindow();
            });

            addListener((Listener & Serializable) event -> {

                // A maximized window makes the wrapper fill it. Any other mode falls back to the
                // width-based rule.
                if (event instanceof WindowModeChangeEvent) {
                    final WindowModeChangeEvent windowModeChangeEvent = (Window.WindowModeChangeEvent) event;
                    final WindowMode windowMode = windowModeChangeEvent.getWindowMode();
                    if (WindowMode.MAXIMIZED.equals(windowMode)) {
                        this.tableWrapper.setSizeFull();
                    } else {
                        resizeWindow();
                    }
                }

            });
        }

        private void resizeWindow() {
            // getWidth is compared as a raw number in whatever unit the width currently uses. At
            // 900 the wrapper fills the window. At 600 only its height becomes undefined, and any
            // width set earlier stays.
            if (this.getWidth() >= 820) {
                this.tableWrapper.setSizeFull();
            } else {
                this.tableWrapper.setHeightUndefined();
            }
        }

        void showDevices(@NonNull CliModeChangePasswordEntity cliModeChangePassword) {
            // A null search text counts every device for this password visible to the user. With a
            // count of zero the window is not shown and keeps its previous content.
            final int count = CredentialsView.this.credentialsService.countDevicesByCliModeChangePassword(CredentialsView.this.getUser().copy(), cliModeChangePassword, null);
            if (count == 0) {
                UiUtils.showSanitizedNotification("Show usage", "Cli mode change password have no usage.", Notification.Type.HUMANIZED_MESSAGE);
            } else {
                this.cliModeChangePassword = cliModeChangePassword;
                this.tableWrapper.removeAllComponents();
                // A new grid is built on every call, so the grid's state and the search text are
                // not carried over between entries.
                this.tableWrapper.add(this.buildDeviceGrid(), Alignment.MIDDLE_CENTER);

                UiUtils.showWindow(this, UI.getCurrent());
                this.focus();
            }
        }

        @Override
        public void onEvent(final AbstractDravevanEvent event) {
            // These events can change which devices the user can see. Account-tag and owner
            // changes count only when they concern the current account, and each instanceof pairs
            // with its isIn check because && binds tighter than ||.
            if (event instanceof ZoneTagsChangedEvent || event instanceof DeviceTagsChangedEvent || event instanceof DeviceZoneChangedEvent || event instanceof TagRemovedEvent) {
                this.refreshSecurity();
            } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(CredentialsView.this.getAccount().getId())
                    || event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(CredentialsView.this.getAccount())
                    || event instanceof DevicesAffectedByZoneDeletionEvent) {
                this.refreshSecurity();
            }
        }

        @Override
        public void attach() {
            super.attach();
            // The window registers while attached and unregisters before detaching, so it gets
            // events only while it is part of the UI.
            CredentialsView.this.getEventListenersRegister().addEventListener(this);
        }

        @Override
        public void detach() {
            CredentialsView.this.getEventListenersRegister().removeEventListener(this);
            super.detach();
        }

        private void refreshSecurity() {
            // The count is redone with the current search text, and a reload happens only when it
            // differs from the last provider count. The selection is reset because rows may have
            // disappeared.
            if (this.cliModeChangePasswordInfoGrid != null && this.devicesCount != this.getDevicesCount(this.cliModeChangePasswordInfoGrid.getSearchField().getValue())) {
                this.cliModeChangePasswordInfoGrid.resetSelectionModel();
                this.cliModeChangePasswordInfoGrid.refreshRows();
            }
        }

        @NonNull
        private GridWidget<CliModeChangePasswordInfo> buildDeviceGrid() {
            // The provider pages and counts through credentialsService for the current entry.
            // size() also stores the count in devicesCount, which becomes the baseline for
            // refreshSecurity.
            this.cliModeChangePasswordInfoGrid = new GridWidget<>(new EntityProvider<CliModeChangePasswordInfo>() {

                @Override
                public List<CliModeChangePasswordInfo> getEntities(String searchText, @NonNull Pageable pageable) {
                    return CredentialsView.this.credentialsService.pageDevicesByCliModeChangePassword(CredentialsView.this.getUser().copy(), cliModeChangePassword, searchText, pageable);
                }

                @Override
                public int size(String searchText) {
                    devicesCount = getDevicesCount(searchText);
                    return devicesCount;
                }
            });

            this.cliModeChangePasswordInfoGrid.getGrid().addColumn(CliModeChangePasswordInfo::getAddress).setId("address").setCaption("Address");
            this.cliModeChangePasswordInfoGrid.getGrid().addColumn((ValueProvider<CliModeChangePasswordInfo, String>) cliModeChangePasswordInfo -> {
                String text;
                // DISCOVERY mode shows just the usage. Any other mode is prefixed with "Bound, ",
                // so a bound and used password shows "Bound, Discovered".
                if (cliModeChangePasswordInfo.getEnablePasswordUsage().getMode() == CliModeChangePasswordInfo.Mode.DISCOVERY) {
                    text = getUsageDescription(cliModeChangePasswordInfo.getEnablePasswordUsage());
                } else {
                    String usage = getUsageDescription(cliModeChangePasswordInfo.getEnablePasswordUsage());
                    text = "Bound, " + usage;
                }

                return text;
            }).setSortable(false).setId("enablePasswordUsage").setCaption("As Enable Password");
            this.cliModeChangePasswordInfoGrid.getGrid().addColumn((ValueProvider<CliModeChangePasswordInfo, String>) cliModeChangePasswordInfo -> {
                String text;
                // Same rule as the enable column, applied to the configure usage.
                if (cliModeChangePasswordInfo.getConfigurePasswordUsage().getMode() == CliModeChangePasswordInfo.Mode.DISCOVERY) {
                    text = getUsageDescription(cliModeChangePasswordInfo.getConfigurePasswordUsage());
                } else {
                    String usage = getUsageDescription(cliModeChangePasswordInfo.getConfigurePasswordUsage());
                    text = "Bound, " + usage;
                }

                return text;
            }).setSortable(false).setId("configurePasswordUsage").setCaption("As Configure Password");

            this.cliModeChangePasswordInfoGrid.addHeaderComponent(this.buildCliModeChangePasswordInfoLayout(this.cliModeChangePassword));

            this.cliModeChangePasswordInfoGrid.addSearchField(true);

            // The isManaged value is boxed and compared with Boolean false. Unmanaged rows get
            // "grid-row-unmanaged" and every other row gets an empty style.
            this.cliModeChangePasswordInfoGrid.withCellStyleGenerator((StyleGenerator & Serializable) property -> {
                StringBuilder builder = new StringBuilder();
                final Object managed = ((CliModeChangePasswordInfo) property).isManaged();
                if (managed.equals(false)) {
                    builder.append("grid-row-unmanaged");
                }

                return builder.toString();
            });

            this.cliModeChangePasswordInfoGrid.setHeightFull();
            return this.cliModeChangePasswordInfoGrid;
        }

        private int getDevicesCount(final String searchText) {
            // Counts devices for the current entry filtered by the given search text, with the
            // same arguments the provider's size() uses.
            return CredentialsView.this.credentialsService.countDevicesByCliModeChangePassword(CredentialsView.this.getUser().copy(), this.cliModeChangePassword, searchText);
        }

        private Layout buildCliModeChangePasswordInfoLayout(@NonNull CliModeChangePasswordEntity cliModeChangePassword) {
            // Shows only the password length, for example "Password: 12 characters long".
            return new MCssLayout().add(
                    new MLabel().withContent("Password: " + cliModeChangePassword.getPassword().length() + CHARACTERS_LONG)
            );
        }

        @NonNull
        private String getUsageDescription(@NonNull CliModeChangePasswordInfo.PasswordUsage usage) {
            // Only Used.YES maps to "Discovered". Every other value reads "NOT used".
            return usage.getUsed() == CliModeChangePasswordInfo.Used.YES ? "Discovered" : "NOT used";
        }
    }

    /**
     * Usage window for one device credential. It works like the CLI-password usage window, with a
     * 540px width threshold, a Discovered/Bound column and a type-dependent info header.
     */
    private class ShowCredentialsUsageWindow extends FWindow implements EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = -816500910192342776L;

        private GridWidget<DeviceCredentialInfo> deviceCredentialInfoGrid;
        private final MVerticalLayout tableWrapper;
        /**
         * Set by showDevices before the grid is built, and read by the provider and by
         * getDevicesCount.
         */
        private DeviceCredentialEntity deviceCredential;

        /**
         * Baseline count stored by the provider's size(). refreshSecurity compares against it.
         */
        private int devicesCount;

        private ShowCredentialsUsageWindow() {
            this.withCaptionAsOneLine("Device credentials usage");
            this.setResizable(true);
            this.tableWrapper = new MVerticalLayout().withSpacing(false).withMargin(true).withWidth("540px");
            this.setContent(this.tableWrapper);

            addResizeListener((ResizeListener & Serializable) resizeEvent -> {
                resizeWindow();
            });

            addListener((Listener & Serializable) event -> {

                if (event instanceof WindowModeChangeEvent) {
                    final WindowModeChangeEvent windowModeChangeEvent = (Window.WindowModeChangeEvent) event;
                    final WindowMode windowMode = windowModeChangeEvent.getWindowMode();
                    if (WindowMode.MAXIMIZED.equals(windowMode)) {
                        this.tableWrapper.setSizeFull();
                    } else {
                        resizeWindow();
                    }
                }

            });
        }

        private void resizeWindow() {
            if (this.getWidth() >= 540) {
                this.tableWrapper.setSizeFull();
            } else {
                this.tableWrapper.setHeightUndefined();
            }
        }

        void showDevices(@NonNull DeviceCredentialEntity deviceCredential) {

            // The service count is cast to int before the zero check. With a count of zero only
            // the notification appears, and it mentions that the user may lack access to the
            // devices.
            int count = (int) CredentialsView.this.credentialsService.countDevices(CredentialsView.this.getUser().copy(), deviceCredential, null);
            if (count == 0) {
                UiUtils.showSanitizedNotification("Show usage", new DivElement()
                        .withContent(
                                new ParagraphElement()
                                        .withContent(TextElement.of("Device credentials have no usage"))
                                        .withContent(new LineBreakElement())
                        ).withContent(TextElement.of("or you do not have access to the devices")), Notification.Type.HUMANIZED_MESSAGE);
            } else {
                this.deviceCredential = deviceCredential;
                this.tableWrapper.removeAllComponents();
                // Each call builds a new grid for the selected credential.
                this.tableWrapper.add(this.buildDeviceGrid(), Alignment.MIDDLE_CENTER);

                UiUtils.showWindow(this, UI.getCurrent());
                this.focus();
            }
        }

        @Override
        public void onEvent(final AbstractDravevanEvent event) {
            // Same event filter as the CLI usage window. Account-tag and owner events count only
            // when they concern the current account.
            if (event instanceof ZoneTagsChangedEvent || event instanceof DeviceTagsChangedEvent || event instanceof DeviceZoneChangedEvent || event instanceof TagRemovedEvent) {
                this.refreshSecurity();
            } else if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(CredentialsView.this.getAccount().getId())
                    || event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(CredentialsView.this.getAccount())
                    || event instanceof DevicesAffectedByZoneDeletionEvent) {
                this.refreshSecurity();
            }
        }

        @Override
        public void attach() {
            super.attach();
            // The window registers while attached and unregisters before detaching, so no events
            // reach a detached window.
            CredentialsView.this.getEventListenersRegister().addEventListener(this);
        }

        @Override
        public void detach() {
            CredentialsView.this.getEventListenersRegister().removeEventListener(this);
            super.detach();
        }

        private void refreshSecurity() {
            // The grid is reloaded and its selection reset only when the count for the current
            // search text differs from the last provider count.
            if (this.deviceCredentialInfoGrid != null && this.devicesCount != this.getDevicesCount(this.deviceCredentialInfoGrid.getSearchField().getValue())) {
                this.deviceCredentialInfoGrid.resetSelectionModel();
                this.deviceCredentialInfoGrid.refreshRows();
            }
        }

        @NonNull
        private GridWidget<DeviceCredentialInfo> buildDeviceGrid() {
            // Besides returning the count, size() records it in devicesCount as the baseline for
            // refreshSecurity.
            this.deviceCredentialInfoGrid = new GridWidget<>(new EntityProvider<DeviceCredentialInfo>() {

                @Override
                public List<DeviceCredentialInfo> getEntities(String searchText, @NonNull Pageable pageable) {
                    return CredentialsView.this.credentialsService.pageDevicesByDeviceCredentials(CredentialsView.this.getUser().copy(), deviceCredential, searchText, pageable);
                }

                @Override
                public int size(String searchText) {
                    devicesCount = getDevicesCount(searchText);
                    return devicesCount;
                }
            });

            this.deviceCredentialInfoGrid.getGrid().addColumn(DeviceCredentialInfo::getAddress).setId("address").setCaption("Address");
            this.deviceCredentialInfoGrid.getGrid().addColumn(DeviceCredentialInfo::getDescription).setId(DESCRIPTION).setCaption("Description");
            this.deviceCredentialInfoGrid.getGrid().addColumn((ValueProvider<DeviceCredentialInfo, String>) deviceCredentialInfo -> {
                // Bound credentials show "Bound" and all others show "Discovered".
                if (deviceCredentialInfo.isBoundDeviceCredential()) {
                    return "Bound";
                } else {
                    return "Discovered";
                }
            }).setId("boundDeviceCredential").setCaption("Discovered/Bound");

            this.deviceCredentialInfoGrid.addHeaderComponent(this.buildDeviceCredentialInfoLayout(this.deviceCredential));

            this.deviceCredentialInfoGrid.addSearchField(true);

            // Rows whose isManaged value is false get the "grid-row-unmanaged" style, and all
            // others get an empty style.
            this.deviceCredentialInfoGrid.withCellStyleGenerator((StyleGenerator & Serializable) property -> {
                StringBuilder builder = new StringBuilder();
                final Object managed = ((DeviceCredentialInfo) property).isManaged();
                if (managed.equals(false)) {
                    builder.append("grid-row-unmanaged");
                }

                return builder.toString();
            });

            this.deviceCredentialInfoGrid.setHeightFull();
            return this.deviceCredentialInfoGrid;
        }

        private int getDevicesCount(final String searchText) {
            // Same filtered count the provider's size() uses, cast to int.
            return (int) CredentialsView.this.credentialsService.countDevices(CredentialsView.this.getUser().copy(), this.deviceCredential, searchText);
        }

        private Layout buildDeviceCredentialInfoLayout(@NonNull DeviceCredentialEntity deviceCredential) {
            // Labels and values sit in two side-by-side columns, so row i of getLabelsInfo lines
            // up with row i of getValuesInfo. The switch cases of the two methods must stay in
            // step.
            return new MHorizontalLayout()
                    .add(this.getLabelsInfo(deviceCredential.getType()))
                    .add(this.getValuesInfo(deviceCredential))
                    .withMargin(new MarginInfo(false, true, false, false));
        }

        @NonNull
        private MVerticalLayout getLabelsInfo(@NonNull CredentialsType type) {
            MVerticalLayout layout = new MVerticalLayout();

            // "Type:" comes first for every type, matching the UI value that each case of
            // getValuesInfo adds first.
            layout.add(new MLabel("Type:"));

            switch (type) {
                case USERNAME_PASSWORD:
                    layout.add(new MLabel("Username:"));
                    layout.add(new MLabel("Password:"));
                    break;
                case USERNAME_SSH:
                    layout.add(new MLabel("Username:"));
                    layout.add(new MLabel("SSH key:"));
                    break;
                case PASSWORD_ONLY:
                    layout.add(new MLabel("Password:"));
                    break;
                case USERNAME_ONLY:
                    layout.add(new MLabel("Username:"));
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + type);
            }

            layout.withMargin(false);
            return layout;
        }

        @NonNull
        private MVerticalLayout getValuesInfo(@NonNull DeviceCredentialEntity deviceCredential) {

            // For each type, the values are added in the same order as the labels in
            // getLabelsInfo. Secrets appear only as lengths, such as "10 characters long".
            MVerticalLayout layout = new MVerticalLayout();

            switch (deviceCredential.getType()) {
                case USERNAME_PASSWORD:
                    layout.add(new MLabel(deviceCredential.getType().getUiValue()));
                    layout.add(new MLabel(deviceCredential.getUsername()));
                    layout.add(new MLabel(deviceCredential.getPassword().length() + CHARACTERS_LONG));
                    break;
                case USERNAME_SSH:
                    layout.add(new MLabel(deviceCredential.getType().getUiValue()));
                    layout.add(new MLabel(deviceCredential.getUsername()));
                    layout.add(new MLabel(deviceCredential.getSshKey().length() + CHARACTERS_LONG));
                    break;
                case PASSWORD_ONLY:
                    layout.add(new MLabel(deviceCredential.getType().getUiValue()));
                    layout.add(new MLabel(deviceCredential.getPassword().length() + CHARACTERS_LONG));
                    break;
                case USERNAME_ONLY:
                    layout.add(new MLabel(deviceCredential.getType().getUiValue()));
                    layout.add(new MLabel(deviceCredential.getUsername()));
                    break;
                default:
                    // Any type outside the four handled cases throws, as getLabelsInfo does.
                    throw new UnsupportedOperationException("This should never happened - credential type: " + deviceCredential.getType());
            }

            layout.withMargin(false);
            return layout;
        }
    }

}
