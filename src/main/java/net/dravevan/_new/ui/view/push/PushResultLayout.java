/*
 * Shows the results of one push preset in three panes: a searchable grid of output groups, a grid
 * of devices for the selected group, and a read-only text area with that group's output. Selecting
 * a group filters the device grid by its id and fills the text area. Typing in the search field
 * resets the selection and sends the text to the device grid's provider. Finish events for the
 * same preset refresh both grids, and the browser window size decides pane heights and whether
 * panes sit in columns, rows or a stack.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.data.HasValue;
import com.vaadin.event.selection.SelectionEvent;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.shared.Registration;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.TextArea;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDto;
import net.dravevan.business.core.specific.operation.push.event.PushJobFinishedEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.ui.AbstractUI;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

/**
 * Layout containing all the results of the push operation. Currently, in form of table containing logs, targeted device
 * list and a text area with the output.
 *
 */
final class PushResultLayout extends MVerticalLayout implements EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 2050225842435516832L;

    /**
     * The check is strictly greater-than, so after a refresh at second 100 an event at 103 is
     * skipped (3 > 3 is false) and one at 104 refreshes.
     */
    private static final long RESULTS_REFRESH_GRACE_PERIOD = 3L; // seconds

    /**
     * Incoming finish events are matched against this id with Objects.equals, and events for other
     * presets are ignored.
     */
    @NonNull
    private final Long pushPresetId;

    private final OutputGroupGridWidget outputGroupGridWidget;
    private final OutputGroupDevicesGridWidget outputGroupDevicesGridWidget;
    private final TextArea outputArea;
    private final MLabel resultsDateLabel;
    private final MCssLayout resultsLayout;
    /**
     * Starts at construction time, so a job-finished event within the grace period right after
     * creation does not refresh the grids.
     */
    private long lastResultRefresh = Instant.now().getEpochSecond();
    /**
     * Only assigned through the setter; the expand window's callback calls it without a null
     * check, so it must be set before that window reports a value change.
     */
    private PushOutputWindowListener pushOutputWindowListener;

    PushResultLayout(@NonNull final Role role,
            @NonNull final Long pushPresetId,
            @NonNull final DocumentationProperties documentationProperties,
            @NonNull final DravevanApi dravevanApi,
            @NonNull final PushWidgetCache cache,
            final boolean disableContextMenu) {

        this.pushPresetId = pushPresetId;

        this.outputGroupGridWidget = new OutputGroupGridWidget(role,
                pushPresetId,
                documentationProperties,
                dravevanApi,
                cache,
                disableContextMenu
        );
        this.outputGroupDevicesGridWidget = new OutputGroupDevicesGridWidget(dravevanApi);

        this.outputArea = new TextArea();
        this.outputArea.setSizeFull();
        this.outputArea.setReadOnly(true);
        this.outputArea.setWordWrap(false);

        final Button expandOutputButton = new MButton("Expand output window").withIcon(VaadinIcons.EXPAND)
                .withListener((Button.ClickListener & Serializable)event -> {

                    // The area only gets content from the selection handler, so non-empty output
                    // here means a group row is selected.
                    if (!this.outputArea.isEmpty()) {

                        final OutputGroupDto outputGroup =
                                this.outputGroupGridWidget.getFirstSelectedEntity().getPushOutputGroup();

                        // Value changes in the expanded window are forwarded to the owner's
                        // listener as a configuration modification.
                        final PushOutputWindow pushOutputWindow = new PushOutputWindow(outputGroup.getName(), (HasValue.ValueChangeListener & Serializable)o -> pushOutputWindowListener.onConfigurationModified());
                        pushOutputWindow.invertColorScheme();
                        pushOutputWindow.show(this.outputArea.getValue());
                    }
                });

        // Starts disabled because the area starts empty; the value-change listener below then
        // enables it exactly when the area has text.
        expandOutputButton.setEnabled(false);

        this.outputArea.addValueChangeListener((HasValue.ValueChangeListener & Serializable)v -> {
            expandOutputButton.setEnabled(!this.outputArea.isEmpty());
        });

        // Every selection change in the group grid goes through
        // outputGroupDevicesSelectionResolver, which keeps the device grid and the output area in
        // step with the selected group.
        this.outputGroupGridWidget.withSelectionListener((SelectionListener & Serializable)this::outputGroupDevicesSelectionResolver);

        // If a row was selected, deselecting fires the selection handler with an empty selection,
        // which drops the device grid's group filter; clearing the area afterwards also covers the
        // case where nothing was selected.
        this.outputGroupGridWidget.getSearchField().addTextChangeListener((HasValue.ValueChangeListener & Serializable)event -> {
            this.outputGroupGridWidget.getGrid().deselectAll();
            this.outputGroupGridWidget.refreshRows();
            this.outputGroupDevicesGridWidget.getEntityProvider().setSearchText((String)event.getValue());
            this.outputArea.clear();
        });

        // Receives the "Last run" text from updateLastPushTime.
        this.resultsDateLabel = new MLabel().withStyleName("padding-right", "m");

        this.add(new MCssLayout().withFullWidth()
                .add(new MHorizontalLayout().withStyleName("padding-right", "m")
                        .add(this.outputGroupGridWidget.getSearchField())
                )
                .add(this.resultsDateLabel)
        );

        //@formatter:off
        this.resultsLayout = new MCssLayout()
                .withFullWidth()
                .withFullHeight()
                .withResponsive(true)
                .withStyleName("results")
                .add(new MCssLayout()
                        .withWidth("33%")
                        .withStyleName("slot")
                        .add(this.outputGroupGridWidget)
                )
                .add(new MCssLayout()
                        .withWidth("33%")
                        .withStyleName("slot")
                        .add(this.outputGroupDevicesGridWidget)
                )
                .add(new MCssLayout()
                        .withWidth("33%")
                        .withStyleName("slot", "output")
                        .add(new MVerticalLayout()
                                .withFullHeight()
                                .withFullWidth()
                                .withMargin(false)
                                .add(new MLabel("Output:"))
                                .add(this.outputArea, 1)
                                .add(new MHorizontalLayout().withFullWidth()
                                        .add(expandOutputButton, Alignment.MIDDLE_RIGHT))
                        )
                );
        //@formatter:on

        this.add(this.resultsLayout, 1);
        this.withMargin(false);

        // Applies the size rules once for the current window before any resize event;
        // Page.getCurrent() is read directly, so the layout must be built during a Vaadin request.
        updateChildrenInLayout(Page.getCurrent().getBrowserWindowWidth(), Page.getCurrent().getBrowserWindowHeight());
        Registration resizeListener = Page.getCurrent()
                .addBrowserWindowResizeListener((Page.BrowserWindowResizeListener & Serializable)event -> updateChildrenInLayout(event.getWidth(), event.getHeight()));

        // The resize listener is registered on the page, not on this component, so removing it on
        // detach stops callbacks into a layout that is no longer shown.
        this.addDetachListener((ClientConnector.DetachListener & Serializable)event -> resizeListener.remove());
    }

    @Override
    public void onEvent(AbstractDravevanEvent event) {

        // A finished job refreshes only outside the grace period, while a finished whole operation
        // always refreshes; neither clears the output area, so the group the user is viewing keeps
        // its text.
        if (event instanceof PushJobFinishedEvent) {

            final PushJobFinishedEvent pushJobFinishedEvent = (PushJobFinishedEvent)event;

            if (Objects.equals(this.pushPresetId, pushJobFinishedEvent.getPreset().getId())) {

                refreshResults(false, false);
            }
        } else if (event instanceof PushOperationFinishedEvent) {

            final PushOperationFinishedEvent pushOperationFinishedEvent = (PushOperationFinishedEvent)event;
            if (Objects.equals(pushOperationFinishedEvent.getPreset().getId(), this.pushPresetId)) {

                refreshResults(true, false);
            }
        }
    }

    /**
     * Switches both grids to their standard fetch model; setDataProvidersForReset is the
     * counterpart.
     */
    public void setDataProvidersForStandardFetch() {

        this.outputGroupGridWidget.setEntityModelForStandardFetch();
        this.outputGroupDevicesGridWidget.setEntityModelForStandardFetch();
    }

    /**
     * A null time prints "never"; otherwise the epoch seconds are formatted with the UI's timezone
     * offset.
     */
    void updateLastPushTime(final Long lastPushTime) {

        this.resultsDateLabel.setValue(
                "Last run: " + (
                        lastPushTime == null ? "never" : TimeUtils.epochSecondsToDateTimeString(lastPushTime, AbstractUI.getTimezoneOffset())
                )
        );
    }

    void clearSearchField() {
        // If the field held text, clearing it fires the search listener, which deselects rows and
        // clears the output.
        this.outputGroupGridWidget.getSearchField().clear();
    }

    void setDataProvidersForReset() {

        this.outputGroupGridWidget.setEntityModelForReset();
        this.outputGroupDevicesGridWidget.setEntityModelForReset();
    }

    /**
     * Forced refresh: skips the grace-period check and empties the output area.
     */
    void refreshResults() {
        refreshResults(true, true);
    }

    /**
     * Only the first selected item is used. An empty selection sets the device filter to null and
     * clears the output; otherwise the devices are filtered by the group's id and its output is
     * shown.
     */
    private void outputGroupDevicesSelectionResolver(final SelectionEvent<OutputGroupGridWidget.OutputGroupBean> selectionEvent) {

        if (selectionEvent.getAllSelectedItems().isEmpty()) {

            this.outputGroupDevicesGridWidget.getEntityProvider().setOutputGroupId(null);
            this.outputGroupDevicesGridWidget.refreshRows();

            this.outputArea.clear();
        } else {

            final OutputGroupDto outputGroup = selectionEvent.getAllSelectedItems().iterator().next().getPushOutputGroup();

            this.outputGroupDevicesGridWidget.getEntityProvider().setOutputGroupId(outputGroup.getId());
            this.outputGroupDevicesGridWidget.refreshRows();

            // Null output becomes an empty string, which keeps the expand button disabled.
            this.outputArea.setValue(outputGroup.getOutput() == null ? "" : outputGroup.getOutput());
        }
    }

    /**
     * Any refresh that runs, forced ones included, resets lastResultRefresh, so a forced refresh
     * also restarts the grace window for later job events.
     */
    private void refreshResults(final boolean ignoreGracePeriod, final boolean clearOutputArea) {

        if (ignoreGracePeriod || Instant.now().getEpochSecond() - this.lastResultRefresh > RESULTS_REFRESH_GRACE_PERIOD) {

            this.outputGroupGridWidget.refreshRows();
            this.outputGroupDevicesGridWidget.refreshRows();

            if (clearOutputArea) {
                this.outputArea.clear();
            }

            this.lastResultRefresh = Instant.now().getEpochSecond();
        }
    }

    private void updateChildrenInLayout(final int width, final int height) {

        // Full height only when width is over 1720 and height is at least 900: 1920x1080 gets full
        // height, while 1720x1080 gets 400-pixel grid bodies and a 360-pixel output area.
        if (width > 1720 && height >= 900) {

            //set to full height view.

            this.setSizeFull();
            this.resultsLayout.withFullHeight();
            this.outputGroupDevicesGridWidget.setHeightFull();
            this.outputGroupGridWidget.setHeightFull();
            this.outputArea.setHeight("100%");
        } else {

            //set to controlled height view.

            this.setHeightUndefined();
            this.resultsLayout.setHeightUndefined();
            this.outputGroupDevicesGridWidget.setBodyHeight(400, Unit.PIXELS);
            this.outputGroupGridWidget.setBodyHeight(400, Unit.PIXELS);
            this.outputArea.setHeight("360px");
        }

        // Width is handled apart from height: over 1200 gives three 33.3% columns, 901 to 1200
        // puts both grids at 50% with the output full-width below, and 900 or less stacks
        // everything at 100%, with padding styles added or removed to match.
        if (width > 1200) {

            //split results equally.

            this.outputGroupGridWidget.getParent().setWidth("33.3%");
            this.outputGroupGridWidget.getParent().addStyleName("padding-right");

            this.outputGroupDevicesGridWidget.getParent().setWidth("33.3%");
            this.outputGroupDevicesGridWidget.getParent().addStyleName("padding-left");
            this.outputGroupDevicesGridWidget.getParent().addStyleName("padding-right");

            // The output area's parent is the inner vertical layout, whose parent is the output
            // slot, so two getParent calls are needed to reach the slot being sized.
            this.outputArea.getParent().getParent().setWidth("33.3%");
            this.outputArea.getParent().getParent().addStyleName("padding-left");
        } else if (width > 900) {

            //split results into equal two rows.

            this.outputGroupGridWidget.getParent().setWidth("50%");
            this.outputGroupDevicesGridWidget.getParent().setWidth("50%");
            this.outputGroupDevicesGridWidget.getParent().removeStyleName("padding-right");
            this.outputArea.getParent().getParent().setWidth("100%");
            this.outputArea.getParent().getParent().removeStyleName("padding-left");
        } else {

            //stack everything.

            this.outputGroupGridWidget.getParent().setWidth("100%");
            this.outputGroupGridWidget.getParent().removeStyleName("padding-left");
            this.outputGroupGridWidget.getParent().removeStyleName("padding-right");

            this.outputGroupDevicesGridWidget.getParent().setWidth("100%");
            this.outputGroupDevicesGridWidget.getParent().removeStyleName("padding-right");
            this.outputGroupDevicesGridWidget.getParent().removeStyleName("padding-left");

            this.outputArea.getParent().getParent().setWidth("100%");
            this.outputArea.getParent().getParent().removeStyleName("padding-left");
        }
    }

    /**
     * Sets the callback that the expand output window triggers on value changes.
     */
    public void setPushOutputWindowListener(final PushOutputWindowListener pushOutputWindowListener) {
        this.pushOutputWindowListener = pushOutputWindowListener;
    }

    /**
     * Serializable so that the lambdas capturing it stay serializable with the Vaadin session.
     */
    @FunctionalInterface
    public interface PushOutputWindowListener extends Serializable {

        void onConfigurationModified();
    }
}
