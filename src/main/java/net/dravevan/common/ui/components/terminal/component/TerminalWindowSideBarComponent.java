/*
 * A Vaadin CSS layout that forms a terminal window's side bar. Its top panel holds a protocol
 * combo box and a connect/disconnect button, and its bottom panel holds four buttons that send
 * enable and configure commands or passwords through the parent window's terminal delegate. The
 * constructor builds the layout first and then wires the click listeners. A click on the
 * connection button registers the bar with the delegate's options, then connects or disconnects
 * according to the delegate's current state. Connection-state callbacks then toggle the bottom
 * buttons, the button caption and the protocol lock, while a collapse handler flips a visibility
 * flag kept in the layout's data.
 */
package net.dravevan.common.ui.components.terminal.component;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.common.ui.components.terminal.definition.ETerminalConnectionState;
import net.dravevan.common.ui.components.terminal.definition.ETerminalProtocol;
import net.dravevan.common.ui.components.terminal.misc.TerminalConnectionChangedListener;
import net.dravevan.common.ui.components.terminal.misc.TerminalDisconnectAction;
import net.dravevan.common.ui.components.terminal.misc.TerminalProtocolProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;

/**
 * Lombok generates getters for every field, including the button lists used in
 * onTerminalConnectionStateChanged; toString leaves out the parent window.
 */
@Getter
@ToString(exclude = "terminalWindowComponent")
public class TerminalWindowSideBarComponent extends MCssLayout implements TerminalConnectionChangedListener,
                                                                          TerminalProtocolProvider {

    /**
     * Kept in the layout's data by setData, and read back with a cast in onSideBarCollapseAction.
     */
    private enum ESideBarVisibilityState {
        VISIBLE, HIDDEN
    }

    private static final Logger log = LoggerFactory.getLogger(TerminalWindowSideBarComponent.class);
    private static final long serialVersionUID = 229023458915998333L;

    /**
     * The parent window; every action reaches the terminal only through its terminal component
     * delegate and that delegate's options.
     */
    private final TerminalWindowComponent terminalWindowComponent;

    /**
     * The caption switches between "Connect" and "Disconnect" in onTerminalConnectionStateChanged.
     */
    private final MButton connectionHandlerButton = new MButton("Connect").withStyleName("terminal-component-window-connection-button");
    /**
     * The four send buttons start disabled and are enabled only by a CONNECTED state callback.
     */
    private final MButton sendEnableCommandButton = new MButton("Send Enable command").withEnabled(false);
    private final MButton sendEnablePasswordButton = new MButton("Send Enable password").withEnabled(false);
    private final MButton sendConfigurePasswordButton = new MButton("Send Configure password").withEnabled(false);
    private final MButton sendConfigureCommandButton = new MButton("Send Configure command").withEnabled(false);

    //action
    private final List<MButton> actionButtons = ImmutableList.of(connectionHandlerButton, sendEnableCommandButton,
            sendEnablePasswordButton, sendConfigurePasswordButton, sendConfigureCommandButton);

    private final List<MButton> topBarActionButtons = ImmutableList.of(connectionHandlerButton);

    /**
     * Enabled or disabled together whenever the connection state changes.
     */
    private final List<MButton> bottomBarActionButtons = ImmutableList.of(sendEnableCommandButton, sendEnablePasswordButton, sendConfigurePasswordButton,
            sendConfigureCommandButton);

    /**
     * Its value is what getProtocol returns to the delegate, and it is locked while connected.
     */
    private final ComboBox<ETerminalProtocol> protocolSelector = new ComboBox<>("Protocol");

    public TerminalWindowSideBarComponent(@NonNull TerminalWindowComponent terminalWindowComponent) {
        this.terminalWindowComponent = terminalWindowComponent;

        this.init();
    }

    /**
     * Components are added and styled before listeners are attached; both steps use the
     * field-initialised buttons and selector.
     */
    private void init() {
        this.initActionToolbar();
        this.initListeners();
    }

    /**
     * Adds this bar to the options' connection-changed listeners and makes it the protocol
     * provider, so the delegate can read the selected protocol and report state changes back here.
     */
    protected void registerConnectionStateListener() {
        this.terminalWindowComponent.getTerminalComponentDelegate().getOptions().getConnectionChangedListeners().add(this);
        this.terminalWindowComponent.getTerminalComponentDelegate().getOptions().setProtocolProvider(this);
    }

    private void initListeners() {
        this.connectionHandlerButton.addClickListener(this::onConnectionHandlerButtonClicked);
        // Each send button looks up its supplier from the options at click time, so an options
        // change made after construction is still used.
        this.sendEnableCommandButton.addClickListener(
                event -> this.terminalWindowComponent.getTerminalComponentDelegate().sendTerminalCommand(this.terminalWindowComponent.getTerminalComponentDelegate()
                        .getOptions().getEnableCommandSupplier()));
        this.sendEnablePasswordButton.addClickListener(
                event -> this.terminalWindowComponent.getTerminalComponentDelegate().sendTerminalCommand(this.terminalWindowComponent.getTerminalComponentDelegate()
                        .getOptions().getEnablePasswordSupplier()));
        this.sendConfigurePasswordButton.addClickListener(
                event -> this.terminalWindowComponent.getTerminalComponentDelegate().sendTerminalCommand(this.terminalWindowComponent.getTerminalComponentDelegate()
                        .getOptions().getConfigurePasswordSupplier()));
        this.sendConfigureCommandButton.addClickListener(
                event -> this.terminalWindowComponent.getTerminalComponentDelegate().sendTerminalCommand(this.terminalWindowComponent.getTerminalComponentDelegate()
                        .getOptions().getConfigureCommandSupplier()));
    }

    /**
     * Connection toggle: CONNECTED runs the options' disconnect action and DISCONNECTED calls
     * connect on the delegate.
     */
    private void onConnectionHandlerButtonClicked(Button.ClickEvent event) {
        // Runs on every click before the state is read, so the protocol provider and listener are
        // in place when connect or disconnect runs.
        this.registerConnectionStateListener();

        ETerminalConnectionState state = this.terminalWindowComponent.getTerminalComponentDelegate().getTerminalConnectionState();

        // Any state other than these two only logs an error and changes nothing.
        switch (state) {
            case CONNECTED:
                TerminalDisconnectAction action = this.terminalWindowComponent.getTerminalComponentDelegate().getOptions().getDisconnectAction();
                action.disconnect();
                break;
            case DISCONNECTED:
                this.terminalWindowComponent.getTerminalComponentDelegate().connect();
                break;
            default:
                log.error("[TerminalWindowSideBarComponent] # connectionHandlerButton unable to determine connection state: '{}'", state);
        }
    }

    /**
     * Builds the top and bottom panels and sets the bar's id and styles. It fills the protocol
     * selector and stores the initial visibility state.
     */
    private void initActionToolbar() {
        MCssLayout topSideBarPanel = new MCssLayout();
        MCssLayout bottomSideBarPanel = new MCssLayout();

        this.add(topSideBarPanel, bottomSideBarPanel);

        // The id embeds the hash code; a hash code of 42 gives "side-toolbar-42".
        this.setId("side-toolbar-" + this.hashCode());
        this.setStyleName("terminal-component-window-side-bar-layout");
        topSideBarPanel.setStyleName("terminal-component-window-side-bar-top-layout");
        bottomSideBarPanel.setStyleName("terminal-component-window-side-bar-bottom-layout");

        // With empty selection disallowed and SSH preselected, getProtocol starts as SSH and the
        // user cannot clear the choice.
        this.protocolSelector.setEmptySelectionAllowed(false);
        this.protocolSelector.setItems(Lists.newArrayList(ETerminalProtocol.values()));
        this.protocolSelector.setSelectedItem(ETerminalProtocol.SSH);
        // Items show their enum caption, so TELNET appears as "Telnet".
        this.protocolSelector.setItemCaptionGenerator(ETerminalProtocol::getCaption);

        topSideBarPanel.add(protocolSelector, connectionHandlerButton);
        bottomSideBarPanel.add(sendEnableCommandButton, sendEnablePasswordButton, sendConfigurePasswordButton, sendConfigureCommandButton);

        // Must stay an ESideBarVisibilityState because onSideBarCollapseAction casts the data back
        // to it.
        this.setData(ESideBarVisibilityState.VISIBLE);
    }

    /**
     * Flips visibility on each click. VISIBLE sets the clicked button's icon to ANGLE_RIGHT,
     * stores HIDDEN and adds the hidden style; HIDDEN reverses all three.
     */
    protected void onSideBarCollapseAction(Button.ClickEvent event) {
        Button sideBarCollapseButton = event.getButton();
        ESideBarVisibilityState state = (ESideBarVisibilityState) this.getData();

        switch (state) {
            case HIDDEN:
                sideBarCollapseButton.setIcon(VaadinIcons.ANGLE_LEFT);

                this.setData(ESideBarVisibilityState.VISIBLE);
                this.removeStyleName("terminal-component-window-side-bar-layout-hidden");
                break;
            case VISIBLE:
                sideBarCollapseButton.setIcon(VaadinIcons.ANGLE_RIGHT);

                this.setData(ESideBarVisibilityState.HIDDEN);
                this.addStyleName("terminal-component-window-side-bar-layout-hidden");
                break;
            default:
                log.error("[TerminalWindowComponent] onSideBarCollapseAction -> Unknown state: '{}'", state);
        }
    }

    @Override
    public void onTerminalConnectionStateChanged(@NonNull ETerminalConnectionState state) {
        log.debug("[TerminalWindowSideBarComponent] # onTerminalConnectionStateChanged state changed: '{}'", state);

        switch (state) {
            case CONNECTED:
                for (MButton actionButton : this.getBottomBarActionButtons()) {
                    actionButton.setEnabled(true);
                }

                this.connectionHandlerButton.setCaption("Disconnect");
                this.protocolSelector.setEnabled(false);
                break;
            case DISCONNECTED:
                for (MButton actionButton : this.getBottomBarActionButtons()) {
                    actionButton.setEnabled(false);
                }
                this.connectionHandlerButton.setCaption("Connect");
                this.protocolSelector.setEnabled(true);
                break;
            default:
                log.error("[TerminalWindowSideBarComponent] # onTerminalConnectionStateChanged unable to determine state: '{}'", state);
        }
    }

    @NonNull
    @Override
    public ETerminalProtocol getProtocol() {
        // Returns the current selector value, which init sets to SSH.
        return protocolSelector.getValue();
    }

}
