/*
 * A combo box for choosing device credentials: either "Discover" or a single credential bound
 * through a popup grid. The item list lives in an ordered set holding the two fixed entries plus,
 * after a bind, one "Bound (...)" label. Choosing "Bind..." builds a DeviceCredentialWindow, whose
 * Bind button calls bindDeviceCredential and whose close listener calls resolveComboBox to put
 * back a real selection. getSelectedDeviceCredential returns the bound entity, or null while
 * discovery is chosen. The window can also reveal passwords and open comment windows per
 * credential, and events passed to onEvent are forwarded to the window and then to its open
 * comment windows.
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
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.NonNull;

import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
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
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.view.CredentialsView;
import net.dravevan.ui.view.provider.DeviceCredentialsProvider;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Implements EventListener so that events reaching the combo box can be passed on to the
 * credential window and its comment windows.
 */
public class DeviceCredentialComboBox extends FComboBox<String> implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = -7565545317889218080L;

    /**
     * Fixed labels; BOUND_FORMAT wraps the bound credential's username, or a fallback text, in
     * "Bound (...)".
     */
    private static final String DISCOVERY_ITEM = "Discover";
    private static final String BIND_ITEM = "Bind...";
    private static final String BOUND_FORMAT = "Bound (%s)";

    private final Role role;
    private final DravevanApi dravevanApi;
    private final DravevanUser dravevanUser;
    /**
     * Insertion order keeps the display order "Discover", "Bind...", then the bound label;
     * setItems is called again after each change to this set.
     */
    private final Set<String> items = new LinkedHashSet<>();
    /**
     * Null means discovery is chosen; otherwise holds the credential whose label is in items.
     */
    private DeviceCredentialEntity boundDeviceCredential;
    /**
     * Kept so resolveComboBox can detach the listener while it changes the selection in code and
     * attach it again afterwards.
     */
    private Registration itemChangeListenerRegistration;
    private EventListenersRegister eventListenersRegister;

    /**
     * Selecting "Discover" drops the bound label and clears the binding; selecting "Bind..." opens
     * the window and leaves "Bind..." selected until the window closes. Selecting the bound label
     * matches neither branch and does nothing.
     */
    private final HasValue.ValueChangeListener<String> itemChangeListener = (HasValue.ValueChangeListener<String> & Serializable) event -> {
        Object selectedValue = event.getValue();

        if (DISCOVERY_ITEM.equals(selectedValue)) {
            if (boundDeviceCredential != null) {
                this.removeItem(this.getBoundItemId(boundDeviceCredential));
                boundDeviceCredential = null;
            }
        } else if (BIND_ITEM.equals(selectedValue)) {
            showDeviceCredentialWindow();
        }
    };

    /**
     * Null until "Bind..." is first chosen; each later choice replaces it with a newly built
     * window.
     */
    private DeviceCredentialWindow deviceCredentialWindow;

    public DeviceCredentialComboBox(@NonNull Role role, @NonNull DravevanApi dravevanApi, @NonNull DravevanUser dravevanUser) {
        super("Credentials");

        this.role = role;
        this.dravevanApi = dravevanApi;
        this.dravevanUser = dravevanUser;

        // Without an empty choice or typed text, the value is always one of the listed items.
        this.setEmptySelectionAllowed(false);
        this.setTextInputAllowed(false);

        //init set of items with additional comboBox values
        this.items.add(DISCOVERY_ITEM);
        this.items.add(BIND_ITEM);

        this.setItems(this.items);
        // Selected before the listener is registered, so the initial value does not trigger the
        // listener.
        this.setSelectedItem(DISCOVERY_ITEM);

        this.itemChangeListenerRegistration = this.addValueChangeListener(this.itemChangeListener);
    }

    /**
     * A null value becomes "Discover" instead of an empty selection; any other value goes through
     * setSelectedItem.
     */
    @Override
    public void setValue(String value) {
        if(Objects.isNull(value)) {
            super.setValue(DISCOVERY_ITEM);
        } else {
            this.setSelectedItem(value);
        }
    }

    /**
     * Runs when the credential window closes, replacing the leftover "Bind..." value with
     * "Discover" or the bound label, without the listener reacting to that change.
     */
    private void resolveComboBox() {
        // A null registration is skipped, so this also works when no listener is attached.
        Optional.ofNullable(this.itemChangeListenerRegistration).ifPresent(Registration::remove);

        if (this.boundDeviceCredential == null) {
            setSelectedItem(DISCOVERY_ITEM);
        } else {
            setSelectedItem(this.getBoundItemId(this.boundDeviceCredential));
        }

        this.itemChangeListenerRegistration = this.addValueChangeListener(this.itemChangeListener);
    }

    /**
     * Does nothing if no window has been opened yet.
     */
    public void closeWindow() {
        if(Objects.nonNull(deviceCredentialWindow)){
            deviceCredentialWindow.close();
        }
    }

    /**
     * A fresh window is built each time, so grid state and the password reveal flag start over.
     */
    private void showDeviceCredentialWindow() {
        deviceCredentialWindow = new DeviceCredentialWindow();
        deviceCredentialWindow.build();

        UiUtils.showWindow(deviceCredentialWindow, this.getUI());
        deviceCredentialWindow.focus();

    }

    /**
     * Clears any earlier binding first, so at most one "Bound" label is listed; for username
     * "admin" the new item is "Bound (admin)". Selecting it fires the listener, which ignores
     * bound labels.
     */
    public void bindDeviceCredential(@NonNull DeviceCredentialEntity deviceCredential) {
        this.clearSelectedBoundCredential();

        this.boundDeviceCredential = deviceCredential;

        String boundedDeviceCredentialsItem = this.getBoundItemId(deviceCredential);

        this.items.add(boundedDeviceCredentialsItem);
        this.setItems(this.items);

        this.setSelectedItem(boundedDeviceCredentialsItem);
    }

    /**
     * Removes the label by recomputing it from the stored entity, which works because only one
     * bound entry exists at a time.
     */
    private void clearSelectedBoundCredential() {
        if (Objects.nonNull(this.boundDeviceCredential)) {
            this.removeItem(this.getBoundItemId(this.boundDeviceCredential));
            this.boundDeviceCredential = null;
        }
    }

    /**
     * Returns the box to discovery, with the listener detached during the selection change.
     */
    public void reset() {
        this.clearSelectedBoundCredential();
        resolveComboBox();
    }

    /**
     * A null username falls back to a fixed text, so password-only credentials still get a
     * readable label.
     */
    private String getBoundItemId(DeviceCredentialEntity deviceCredential) {
        return String.format(BOUND_FORMAT,
                (deviceCredential.getUsername() != null ? deviceCredential.getUsername() : "Password only credential type"));
    }

    /**
     * Null means discovery rather than an error.
     */
    public DeviceCredentialEntity getSelectedDeviceCredential() {
        return this.boundDeviceCredential;
    }

    private void removeItem(String item) {
        this.items.remove(item);
        this.setItems(this.items);
    }

    /**
     * Events are dropped until a window has been created.
     */
    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if(Objects.nonNull(this.deviceCredentialWindow)){
            deviceCredentialWindow.onEvent(event);
        }
    }

    /**
     * Inner (non-static) window that uses the outer role, API and user, and binds the chosen
     * credential back into the enclosing combo box.
     */
    private class DeviceCredentialWindow extends FWindow implements EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = -5309733759293376005L;

        private final ShowDeviceCredentialPopup showPasswordPopup = new ShowDeviceCredentialPopup();
        /**
         * A concurrent set, because comment windows remove themselves from it in close listeners,
         * which can run while close() is iterating over it.
         */
        private final Set<CommentWindow<DeviceCredentialEntity>> commentWindows = Sets.newConcurrentHashSet();

        private final MButton showAllPasswordsButton = new MButton("Show all passwords");
        private CommentWindow.Config<DeviceCredentialEntity> config;
        private GridWidget<DeviceCredentialEntity> gridWidget;
        /**
         * Read by the password column provider on each render; toggled by showAllPasswordsButton.
         */
        private boolean showAllPasswords = false;

        public void build() {
            this.addStyleName("z-index-20000");

            this.gridWidget = buildDeviceCredentialGrid(role);

            // The save callback sets owner and target, saves, then refreshes the row so the
            // comment icon appears. The delete callback refreshes the row only when no comments
            // remain, which makes the icon disappear.
            this.config = new CommentWindow.Config<>(
                    (comment, deviceCredential) -> {
                        comment.setOwner(SecurityUtils.getLoggedAccount());
                        comment.setDeviceCredential(deviceCredential);
                        comment = dravevanApi.getCommentService().saveComment(comment, deviceCredential, dravevanUser.copy());
                        gridWidget.updateRow(deviceCredential);
                        return comment;
                    },
                    (comment, deviceCredential) -> {
                        dravevanApi.getCommentService().deleteComment(comment, deviceCredential, dravevanUser.copy());
                        if (!dravevanApi.getCommentService().hasComments(deviceCredential, dravevanUser.copy())) {
                            gridWidget.updateRow(deviceCredential);
                        }
                    },
                    CredentialsView::getHeaderLinesForCommentWindow,
                    dravevanApi.getCommentService()::getComments
            );

            this.setContent(new MVerticalLayout()
                    .add(gridWidget)
                    .add(new MHorizontalLayout().withUndefinedWidth()
                            .add(
                                    new MButton().withCaption("Cancel").withListener((Button.ClickListener & Serializable) event -> {
                                        close();
                                    })
                            )
                            .add(
                                    new MButton().withCaption("Bind").withListener((Button.ClickListener & Serializable) event -> {
                                        // With no selection the click is ignored and the window
                                        // stays open.
                                        DeviceCredentialEntity dc = gridWidget.getFirstSelectedEntity();

                                        if (dc != null) {
                                            DeviceCredentialComboBox.this.bindDeviceCredential(dc);

                                            close();
                                        }
                                    })
                            ),
                            Alignment.MIDDLE_RIGHT));

            this.setWidth(750.0f, Sizeable.Unit.PIXELS);
            this.center();
            this.withCaptionAsOneLine("Select credentials");
            this.setResizable(false);
            this.addStyleName("scheduled-tasks-window");
            // Fires on Cancel, on Bind and on the window's own close, so the combo box always
            // leaves "Bind..." behind.
            this.addCloseListener((CloseListener & Serializable) e -> DeviceCredentialComboBox.this.resolveComboBox());
        }

        @Override
        public void close() {
            // Also resets the reveal state and closes every comment window opened from this
            // window.
            super.close();
            this.showAllPasswords = false;
            this.showAllPasswordsButton.setCaption("Show all passwords");
            this.commentWindows.forEach(Window::close);
        }

        private GridWidget<DeviceCredentialEntity> buildDeviceCredentialGrid(Role role) {
            DeviceCredentialsProvider provider = new DeviceCredentialsProvider(dravevanApi.getCredentialService());
            GridWidget<DeviceCredentialEntity> grid = new GridWidget<>(provider);

            grid.getGrid().addColumn(((ValueProvider<DeviceCredentialEntity, Object> & Serializable) DeviceCredentialEntity::getUsername)).setId("username").setCaption("Username");
            // A password is shown in clear only while showAllPasswords is on and the credential is
            // not in high-security mode. Otherwise each character becomes "*", keeping the length
            // ("abc1" becomes "****"), though "." does not match line terminators.
            grid.getGrid().addColumn(((ValueProvider<DeviceCredentialEntity, Object> & Serializable) deviceCredential -> {

                if (Objects.nonNull(deviceCredential.getPassword())) {
                    if (showAllPasswords && !deviceCredential.isHighSecurityMode()) {
                        return deviceCredential.getPassword();
                    } else {
                        return Pattern.compile(".").matcher(deviceCredential.getPassword()).replaceAll("*");
                    }
                } else {
                    return null;
                }
            })).setId("password").setCaption("Password");
            grid.getGrid().addColumn(((ValueProvider<DeviceCredentialEntity, Object> & Serializable) this::addDeviceCredentialTypeColumn)).setId("type").setCaption("Type");
            grid.getGrid().addColumn(((ValueProvider<DeviceCredentialEntity, Object> & Serializable) DeviceCredentialEntity::getDescription)).setId("description").setCaption("Description");

            // Fixed at 60 px and not sortable, because the cell holds an icon or nothing.
            grid.getGrid().addComponentColumn((ValueProvider<DeviceCredentialEntity, Component> & Serializable) this::buildCommentColumnIfDeviceCredentialHasComments)
                    .setSortable(false).setMinimumWidth(60).setMaximumWidth(60).setId("comment");

            // Enabled only for a non-read-only role with exactly one row selected; the popup
            // receives a copy of the credential's fields, including the high-security flag.
            grid.addHeaderComponent(new MButton("Show password").withListener((Button.ClickListener & Serializable) event -> {
                DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();
                showPasswordPopup.show(ShowDeviceCredentialPopup.DeviceCredentialBean.builder()
                        .id(deviceCredential.getId())
                        .username(deviceCredential.getUsername())
                        .password(deviceCredential.getPassword())
                        .sshKey(deviceCredential.getSshKey())
                        .highSecurityMode(deviceCredential.isHighSecurityMode())
                        .type(deviceCredential.getType().toString())
                        .build());
            }), new MultiCondition()
                    .add((AccessCondition) () -> role != Role.READ_ONLY)
                    .add(DefinedConditions.SELECTION_ONE), showPasswordPopup);

            // The caption serves as the state: each click flips the flag and the provider's
            // password search, then refreshRows re-renders the password column.
            grid.addHeaderComponent(showAllPasswordsButton.withWidth("200px").withListener((Button.ClickListener & Serializable) event -> {
                if (Objects.equals(event.getButton().getCaption(), "Show all passwords")) {
                    event.getButton().setCaption("Hide all passwords");
                    showAllPasswords = true;
                    ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(true);
                    grid.refreshRows();
                } else {
                    event.getButton().setCaption("Show all passwords");
                    showAllPasswords = false;
                    ((DeviceCredentialsProvider) grid.getEntityProvider()).setSearchWithinPassword(false);
                    grid.refreshRows();
                }
            }), (ComponentCondition) () -> role != Role.READ_ONLY);

            grid.addSearchField();

            // Any open comment window for the same credential is closed first, so each credential
            // has at most one; this one opens in FULL mode and leaves the set when closed.
            grid.addHeaderComponent(new MButton().withCaption("Comment").withStyleName("button-right").withListener((Button.ClickListener & Serializable) event -> {
                DeviceCredentialEntity deviceCredential = grid.getFirstSelectedEntity();

                commentWindows.forEach(window -> {
                    if (Objects.equals(window.getCommentsTarget(), deviceCredential)) {
                        window.close();
                    }
                });

                CommentWindow<DeviceCredentialEntity> commentWindow = new CommentWindow<>(role, deviceCredential);
                commentWindow.setConfig(this.config);
                commentWindow.showComments(CommentWindow.DisplayMode.FULL);
                commentWindow.addCloseListener((CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                commentWindows.add(commentWindow);
            }), new MultiCondition()
                    .add((AccessCondition) () -> role != Role.READ_ONLY)
                    .add(DefinedConditions.SELECTION_ONE));

            return grid;
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            // Forwards to every open comment window so each can react to the event.
            commentWindows.forEach(window -> window.onEvent(event));
        }

        /**
         * Queries the comment service for each rendered row; a null result leaves the cell empty.
         */
        private Component buildCommentColumnIfDeviceCredentialHasComments(DeviceCredentialEntity deviceCredential) {
            if (dravevanApi.getCommentService().hasComments(deviceCredential, dravevanUser.copy())) {
                Image image = new Image("", new ThemeResource("img/comment.png"));

                image.addClickListener((MouseEvents.ClickListener & Serializable) event -> {
                    commentWindows.forEach(window -> {
                        if (Objects.equals(window.getCommentsTarget(), deviceCredential)) {
                            window.close();
                        }
                    });

                    CommentWindow<DeviceCredentialEntity> commentWindow = new CommentWindow<>(role, deviceCredential);
                    commentWindow.setConfig(this.config);
                    // Opened from the icon in PARTIAL mode, with the same
                    // one-window-per-credential rule as the Comment button.
                    commentWindow.showComments(CommentWindow.DisplayMode.PARTIAL);
                    commentWindow.addCloseListener((CloseListener & Serializable) closeEvent -> commentWindows.remove(commentWindow));
                    commentWindows.add(commentWindow);
                });

                image.addStyleName("cursor-pointer");

                return image;
            } else {
                return null;
            }
        }

        /**
         * Maps each credential type to its column text; any other type value throws instead of
         * showing an empty cell.
         */
        private String addDeviceCredentialTypeColumn(DeviceCredentialEntity deviceCredential) {
            String type = "";
            switch (deviceCredential.getType()) {

                case USERNAME_PASSWORD:
                    type = "Username + password";
                    break;
                case USERNAME_SSH:
                    type = "Username + SSH key";
                    break;
                case PASSWORD_ONLY:
                    type = "Password only";
                    break;
                case USERNAME_ONLY:
                    type = "Username only";
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + deviceCredential.getType());
            }
            return type;
        }
    }
}
