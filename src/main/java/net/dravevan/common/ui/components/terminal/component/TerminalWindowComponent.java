/*
 * Shows a TerminalComponent in a centred window that can be resized, closed and dragged and is
 * sized to 75% of both dimensions, with a collapsible side toolbar to the left of the terminal.
 * The constructor creates the terminal from the options and keeps the options, then builds the
 * window in a fixed order: root layout, collapse button and split layout, then window settings and
 * caption. The caption is computed once, as bold HTML, from the connection details provider.
 */
package net.dravevan.common.ui.components.terminal.component;

import com.vaadin.annotations.StyleSheet;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Button;

import java.io.Serializable;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.ui.html.common.PreserveOnNavigation;
import net.dravevan.common.ui.html.element.BoldElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.widget.FWindow;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.layouts.MCssLayout;

@Slf4j
@ToString
@StyleSheet("vaadin://css/terminal-component/terminal-component-window.css")
@PreserveOnNavigation
public class TerminalWindowComponent extends FWindow {

  private static final long serialVersionUID = 8050530857784940768L;

  /**
   * Exposed so callers can act on the terminal directly.
   */
  @Getter
  private final TerminalComponent terminalComponentDelegate;

  private final MCssLayout rootLayout = new MCssLayout();
  private final MCssLayout terminalWithSideToolbarLayout = new MCssLayout();

  /**
   * Field initializers run before the constructor body, so the toolbar receives this window while
   * the terminal and options fields are still null.
   */
  private final TerminalWindowSideBarComponent sideToolbar = new TerminalWindowSideBarComponent(this);

  /**
   * Transient, so Java serialization skips it. The options are read only during construction, by
   * the caption code.
   */
  private final transient TerminalOptions terminalOptions;

  public TerminalWindowComponent(@NonNull TerminalOptions options) {

    this.terminalComponentDelegate = new TerminalComponent(options);
    this.terminalOptions = options;
    // Runs after both fields are assigned, because building the caption reads terminalOptions.
    this.init();
  }

  private void init() {

    this.initRootLayout();
    this.initContentWithSideBarLayout();
    this.initWindow();
  }

  private void initRootLayout() {

    this.rootLayout.setSizeFull();
    this.rootLayout.setStyleName("terminal-component-window-layout");
  }

  private void initContentWithSideBarLayout() {

    final MButton sideBarCollapseButton = new MButton(VaadinIcons.ANGLE_LEFT);
    sideBarCollapseButton.setStyleName("terminal-component-window-collapse-button");
    // The intersection cast makes the method reference serializable, as Vaadin may serialize
    // listeners along with the session.
    sideBarCollapseButton.addClickListener((Button.ClickListener & Serializable) this.sideToolbar::onSideBarCollapseAction);
    this.rootLayout.add(sideBarCollapseButton);

    this.terminalWithSideToolbarLayout.setStyleName("terminal-component-window-split-layout");
    // Adding the toolbar first places it before the terminal in the split layout.
    this.terminalWithSideToolbarLayout.add(this.sideToolbar);
    this.terminalWithSideToolbarLayout.add(this.terminalComponentDelegate);

    this.rootLayout.add(this.terminalWithSideToolbarLayout);
  }

  private void initWindow() {

    this
        .withResizable(true)
        .withClosable(true)
        .withDraggable(true)
        .withCenter()
        .withWidth("75%")
        .withHeight("75%")
        .withContent(this.rootLayout)
        .setCaptionAsHtml(true);

    // Runs after caption-as-HTML is enabled, so the bold markup is rendered rather than shown as
    // text.
    this.fillHeaderCaption();
  }

  private void fillHeaderCaption() {

    // The provider is called only once, so the caption does not follow later changes to the
    // connection details.
    final TerminalConnectionDetails connectionDetails = this.terminalOptions.getTerminalConnectionDetailsProvider().obtain();

    final String host = connectionDetails.getHost();
    final String user = connectionDetails.getUser();

    final String content = String.format("CLI \u00b7 %s (%s)", host, user);

    this.setCaption(new BoldElement().withContent(TextElement.of(content)).composeHTMLElement());
  }
}
