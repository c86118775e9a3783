/*
 * Provides a combo box for picking a CLI mode change password. It starts with a "Discover" entry
 * and a "Bind..." entry. Choosing "Bind..." opens a nested window with a grid of password
 * entities. Pressing Bind there stores the chosen entity, adds a "Bound (N characters length)"
 * entry and selects it; choosing "Discover" drops that entry and clears the entity. When the
 * window closes, the selection is matched back to the stored entity while the value-change
 * listener is detached, so this step does not reopen the window. Events passed to onEvent go
 * through the window to every open comment window.
 */
package net.dravevan.ui.widget;

import com.google.common.collect.Sets;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.MouseEvents;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Image;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.widget.FComboBox;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.AccessCondition;
import net.dravevan.common.ui.widget.grid.ComponentCondition;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.common.ui.widget.grid.MultiCondition;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.SecurityUtils;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.view.provider.CliModeChangePasswordProvider;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

public class CliModeChangePasswordComboBox extends FComboBox<String> implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = -7968996684437763909L;

    /**
     * The two fixed entries. The listener compares the selected value against these strings to
     * decide what to do.
     */
    private static final String DISCOVERY_ITEM = "Discover";
    private static final String BIND_ITEM = "Bind...";
    /**
     * The bound entry's label holds only the password length. For example, an 8-character password
     * gives "Bound (8 characters length)".
     */
    private static final String BOUND_FORMAT = "Bound (%s characters length)";

    private final Role role;
    private final DravevanApi dravevanApi;
    private final CliModeChangePasswordWindow cliModeChangePasswordWindow;

    /**
     * Insertion order keeps "Discover" and "Bind..." ahead of the bound entry. The set changes
     * only through add and remove followed by setItems, and each bind first removes the earlier
     * bound label, so there is at most one bound entry.
     */
    private final Set<String> items = new LinkedHashSet<>();
    /**
     * The bound entity. Null means the box is in "Discover" mode; this is what
     * getSelectedCliModeChangePassword returns.
     */
    private CliModeChangePasswordEntity cliModeChangePassword;

    /**
     * Kept so that resolveComboBox can detach the listener while it changes the selection, then
     * attach it again.
     */
    private Registration itemChangeListenerRegistration;

    /**
     * Picking the bound entry itself matches neither branch, so it does nothing.
     */
    private final HasValue.ValueChangeListener<String> itemChangeListener = (HasValue.ValueChangeListener<String> & Serializable) event -> {

        if (DISCOVERY_ITEM.equals(event.getValue())) {
            if (cliModeChangePassword != null) {
                removeItem(getBoundItemId(cliModeChangePassword));
                cliModeChangePassword = null;
            }
        } else if (BIND_ITEM.equals(event.getValue())) {
            showCliModeChangePasswordWindow();
        }
    };

    public CliModeChangePasswordComboBox(@NonNull final Role role,
                                         @NonNull final DravevanApi dravevanApi,
                                         @NonNull final String caption,
                                         @NonNull final DravevanUser dravevanUser) {

        super(caption);

        this.role = role;
        this.dravevanApi = dravevanApi;

        // The window is built once, up front, and reused on every open. It receives a copy of the
        // user.
        this.cliModeChangePasswordWindow = new CliModeChangePasswordWindow(dravevanUser.copy());

        // With empty selection and typing both disabled, the value can only be one of the listed
        // items.
        this.setEmptySelectionAllowed(false);
        this.setTextInputAllowed(false);

        this.items.add(DISCOVERY_ITEM);
        this.items.add(BIND_ITEM);

        this.setItems(items);
        // The first selection happens before the listener is registered, so it does not trigger
        // the listener.
        this.setSelectedItem(DISCOVERY_ITEM);

        this.itemChangeListenerRegistration = this.addValueChangeListener(itemChangeListener);
    }

    /**
     * A null value falls back to "Discover". Any other value goes through setSelectedItem while
     * the item-change listener is still attached, so setting "Bind..." here behaves like a user
     * pick.
     */
    @Override
    public void setValue(String value) {
        if (Objects.isNull(value)) {
            super.setValue(DISCOVERY_ITEM);
        } else {
            setSelectedItem(value);
        }
    }

    /**
     * For example, after Cancel the box still shows "Bind...". This puts it back to "Discover" or
     * to the bound label without reopening the window or clearing the binding, which the listener
     * would otherwise do.
     */
    private void resolveComboBox() {
        Optional.ofNullable(itemChangeListenerRegistration).ifPresent(Registration::remove);

        if (cliModeChangePassword == null) {
            setSelectedItem(DISCOVERY_ITEM);
        } else {
            setSelectedItem(getBoundItemId(cliModeChangePassword));
        }

        // The listener is attached again only after the selection is set, so this method's own
        // selection change is ignored.
        itemChangeListenerRegistration = addValueChangeListener(itemChangeListener);
    }

    public void closeWindow() {
        this.cliModeChangePasswordWindow.close();
    }

    /**
     * The rows are refreshed on every open so the grid shows current data, not the rows from an
     * earlier open.
     */
    private void showCliModeChangePasswordWindow() {
        UiUtils.showWindow(cliModeChangePasswordWindow, this.getUI());
        this.cliModeChangePasswordWindow.refresh();
        this.cliModeChangePasswordWindow.focus();
    }

    /**
     * The old label is removed before the field is reassigned, because the label is derived from
     * the old entity. The new label matches neither fixed entry, so the selection fired below
     * leaves the listener idle.
     */
    public void bindCliModeChangePassword(CliModeChangePasswordEntity cliModeChangePassword) {
        if (this.cliModeChangePassword != null) {
            removeItem(getBoundItemId(this.cliModeChangePassword));
        }

        this.cliModeChangePassword = cliModeChangePassword;

        final String boundedDeviceCredentialsItem = getBoundItemId(cliModeChangePassword);
        items.add(boundedDeviceCredentialsItem);
        setItems(items);
        setSelectedItem(boundedDeviceCredentialsItem);
    }

    /**
     * Clears the binding and returns the box to "Discover" without the listener firing.
     */
    public void reset() {
        if (this.cliModeChangePassword != null) {
            removeItem(getBoundItemId(this.cliModeChangePassword));
        }

        this.cliModeChangePassword = null;
        resolveComboBox();
    }

    /**
     * setItems must be called after changing the set so the combo box shows the new entries.
     */
    private void removeItem(String item) {
        items.remove(item);
        setItems(items);
    }

    /**
     * A null password counts as length 0, so it gives "Bound (0 characters length)".
     */
    private String getBoundItemId(CliModeChangePasswordEntity cliModeChangePassword) {
        final String password = cliModeChangePassword.getPassword();
        return String.format(BOUND_FORMAT, password == null ? 0 : password.length());
    }

    public CliModeChangePasswordEntity getSelectedCliModeChangePassword() {
        return this.cliModeChangePassword;
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {
        cliModeChangePasswordWindow.onEvent(event);
    }

    /**
     * Holds the password grid and the set of open comment windows. Its Bind and Cancel buttons and
     * its close listener call back into the enclosing combo box.
     */
    private class CliModeChangePasswordWindow extends FWindow implements net.dravevan.common.ui.event.EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = -5564247035303711116L;

        private final ShowCliModeChangePasswordPopup showCliModeChangePasswordPopup = new ShowCliModeChangePasswordPopup();
        /**
         * A concurrent set lets a comment window's close listener remove that window while forEach
         * is still iterating, as happens in close() and in the Comment handlers.
         */
        private final Set<CommentWindow<CliModeChangePasswordEntity>> commentWindows = Sets.newConcurrentHashSet();
        private final CommentWindow.Config<CliModeChangePasswordEntity> config;
        private final GridWidget<CliModeChangePasswordEntity> gridWidget;
        private final MButton showAllPasswordsButton = new MButton("Show all passwords");
        private final DravevanUser dravevanUser;
        /**
         * Read by the password column's renderer on every refresh. close() and the toggle button
         * reset it.
         */
        private boolean showAllPasswords = false;

        CliModeChangePasswordWindow(@NonNull final DravevanUser dravevanUser) {

            this.dravevanUser = dravevanUser;

            this.addStyleName("z-index-20000");

            this.gridWidget = buildCliModeChangePasswordGrid(role);
            // The config has four parts: a save callback, a delete callback, a header-line
            // builder, and a comment loader. Every comment window opened from this grid shares it.
            this.config = new CommentWindow.Config<>(
                    (comment, cliModeChangePassword) -> {
                        // The comment gets the logged-in account as its owner and is linked to the
                        // entity before it is saved. The row is then refreshed so its comment icon
                        // appears.
                        comment.setOwner(SecurityUtils.getLoggedAccount());
                        comment.setEnablePassword(cliModeChangePassword);
                        comment = dravevanApi.getCommentService().saveComment(comment, cliModeChangePassword, dravevanUser.copy());
                        gridWidget.updateRow(cliModeChangePassword);
                        return comment;
                    },
                    (comment, cliModeChangePassword) -> {
                        dravevanApi.getCommentService().deleteComment(comment, cliModeChangePassword, dravevanUser.copy());
                        // The row is refreshed only after the last comment is deleted, since that
                        // is the only case in which the icon must disappear.
                        if (!dravevanApi.getCommentService().hasComments(cliModeChangePassword, dravevanUser.copy())) {
                            gridWidget.updateRow(cliModeChangePassword);
                        }
                    },
                    cliModeChangePassword -> {
                        // The header shows only the password length. This lambda calls length() on
                        // the password directly.
                        final String info = "Password: " + cliModeChangePassword.getPassword().length() + " characters long";
                        final CommentWindow.HeaderLine first = CommentWindow.HeaderLine.builder()
                                .text(info)
                                .build();

                        return Collections.singletonList(first);
                    },
                    dravevanApi.getCommentService()::getComments
            );

            this.setContent(
                    new MVerticalLayout()
                            .add(gridWidget)
                            .add(
                                    new MHorizontalLayout().withUndefinedWidth()
                                            .add(
                                                    new MButton().withCaption("Cancel").withListener(
                                                            (Button.ClickListener & Serializable) event -> this.close())
                                            )
                                            .add(
                                                    new MButton().withCaption("Bind").withListener(
                                                            (Button.ClickListener & Serializable) event -> {
                                                                // With no row selected, Bind does nothing and the
                                                                // window stays open.
                                                                final CliModeChangePasswordEntity cliModeChangePassword =
                                                                        gridWidget.getFirstSelectedEntity();
                                                                if (cliModeChangePassword != null) {
                                                                    bindCliModeChangePassword(cliModeChangePassword);
                                                                    close();
                                                                }
                                                            })
                                            ), Alignment.MIDDLE_RIGHT
                            )
            );

            this.setWidth(750, Sizeable.Unit.PIXELS);
            this.center();
            this.withCaptionAsOneLine("Select cli mode change password");
            this.setResizable(false);
            this.addStyleName("scheduled-tasks-window");

            // Each close, whether from Cancel, Bind or the window's own close control, resyncs the
            // combo box with the stored entity.
            this.addCloseListener((CloseListener & Serializable) e -> resolveComboBox());
        }

        /**
         * Closing sets the show-all toggle, its caption and the provider's password search back to
         * their defaults, so the next open starts masked. It also closes every comment window.
         */
        @Override
        public void close() {
            super.close();
            this.showAllPasswords = false;
            this.showAllPasswordsButton.setCaption("Show all passwords");
            ((CliModeChangePasswordProvider) this.gridWidget.getEntityProvider()).setSearchWithinPassword(false);
            this.commentWindows.forEach(Window::close);
        }

        private GridWidget<CliModeChangePasswordEntity> buildCliModeChangePasswordGrid(Role role) {

            final CliModeChangePasswordProvider cliModeChangePasswordProvider = new CliModeChangePasswordProvider(
                    dravevanApi.getCredentialService());

            final GridWidget<CliModeChangePasswordEntity> grid = new GridWidget<>(cliModeChangePasswordProvider);

            grid.getGrid()
                    .addColumn((ValueProvider<CliModeChangePasswordEntity, String> & Serializable) cliModeChangePassword -> {
                        if (Objects.nonNull(cliModeChangePassword.getPassword())) {
                            if (showAllPasswords && !cliModeChangePassword.isHighSecurityMode()) {
                                return cliModeChangePassword.getPassword();
                            } else {
                                return Pattern.compile(".").matcher(cliModeChangePassword.getPassword()).replaceAll("*");
                            }
                        }

                        return null;
                    })
                    .setId("password")
                    .setCaption("Password");

            grid.getGrid()
                    .addColumn((ValueProvider<CliModeChangePasswordEntity, String> & Serializable) CliModeChangePasswordEntity::getDescription)
                    .setId("description")
                    .setCaption("Description");

            // The fixed 60-pixel, unsortable column holds only the comment icon built below.
            grid.getGrid()
                    .addComponentColumn((ValueProvider<CliModeChangePasswordEntity, Component> & Serializable) cliModeChangePassword -> buildCommentColumnIfCliModeChangePasswordHasComments(cliModeChangePassword))
                    .setSortable(false)
                    .setMinimumWidth(60.0)
                    .setMaximumWidth(60.0)
                    .setId("comment");

            // The button is enabled only when the role is not READ_ONLY and exactly one row is
            // selected. It passes the selected entity's id, password and high-security flag to the
            // popup.
            grid.addHeaderComponent(
                    new MButton("Show password")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                final CliModeChangePasswordEntity cliModeChangePassword =
                                        grid.getFirstSelectedEntity();

                                showCliModeChangePasswordPopup.show(
                                        ShowCliModeChangePasswordPopup.CliModeChangePasswordBean.builder()
                                                .id(cliModeChangePassword.getId())
                                                .password(cliModeChangePassword.getPassword())
                                                .highSecurityMode(cliModeChangePassword.isHighSecurityMode())
                                                .build()
                                );
                            }),
                    new MultiCondition()
                            .add((AccessCondition) () -> role != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_ONE),
                    showCliModeChangePasswordPopup
            );

            // The caption text serves as the toggle state. Each click flips the flag and the
            // provider's search-within-password setting, then refreshes the rows so the password
            // column renders again.
            grid.addHeaderComponent(
                    showAllPasswordsButton
                            .withWidth("200px")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                if (Objects.equals(event.getButton().getCaption(), "Show all passwords")) {
                                    event.getButton().setCaption("Hide all passwords");
                                    this.showAllPasswords = true;
                                    ((CliModeChangePasswordProvider) grid.getEntityProvider()).setSearchWithinPassword(true);
                                    grid.refreshRows();

                                } else {
                                    event.getButton().setCaption("Show all passwords");
                                    this.showAllPasswords = false;
                                    ((CliModeChangePasswordProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                                    grid.refreshRows();
                                }
                            }),
                    (ComponentCondition) () -> role != Role.READ_ONLY
            );

            grid.addSearchField();

            // Any comment window already open for the same entity is closed first, so each entity
            // has one open window at a time. This button opens the FULL display, and the window's
            // close listener removes it from the set.
            grid.addHeaderComponent(
                    new MButton()
                            .withCaption("Comment")
                            .withStyleName("button-right")
                            .withListener((Button.ClickListener & Serializable) event -> {
                                final CliModeChangePasswordEntity cliModeChangePassword = grid.getFirstSelectedEntity();

                                commentWindows.forEach(window -> {
                                    if (Objects.equals(window.getCommentsTarget(), cliModeChangePassword)) {
                                        window.close();
                                    }
                                });

                                final CommentWindow<CliModeChangePasswordEntity> commentWindow = new CommentWindow<CliModeChangePasswordEntity>(role, cliModeChangePassword);
                                commentWindow.setConfig(config);
                                commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                                commentWindow.addCloseListener((CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                                commentWindows.add(commentWindow);
                            }),
                    new MultiCondition()
                            .add((AccessCondition) () -> role != Role.READ_ONLY)
                            .add(DefinedConditions.SELECTION_ONE)
            );

            grid.setHeightFull();

            return grid;
        }

        /**
         * Returns the clickable comment icon when the entity has comments, and null otherwise,
         * which leaves the cell without a component.
         */
        private Component buildCommentColumnIfCliModeChangePasswordHasComments(CliModeChangePasswordEntity cliModeChangePassword) {
            if (dravevanApi.getCommentService().hasComments(cliModeChangePassword, this.dravevanUser)) {

                Image image = new Image("", new ThemeResource("img/comment.png"));
                // Works like the Comment header button, but opens the PARTIAL display.
                image.addClickListener((MouseEvents.ClickListener & Serializable) event -> {
                    commentWindows.forEach(window -> {
                        if (Objects.equals(window.getCommentsTarget(), cliModeChangePassword)) {
                            window.close();
                        }
                    });

                    final CommentWindow<CliModeChangePasswordEntity> commentWindow = new CommentWindow<CliModeChangePasswordEntity>(role, cliModeChangePassword);
                    commentWindow.setConfig(config);
                    commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                    commentWindow.addCloseListener((CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                    commentWindows.add(commentWindow);
                });
                image.addStyleName("cursor-pointer");

                return image;
            }

            return null;
        }

        /**
         * Called by showCliModeChangePasswordWindow each time the window is shown.
         */
        void refresh() {
            gridWidget.refreshRows();
        }

        /**
         * Forwards the event to each open comment window. The enclosing combo box's onEvent calls
         * this.
         */
        @Override
        public void onEvent(AbstractDravevanEvent event) {
            commentWindows.forEach(window -> window.onEvent(event));
        }
    }
}
