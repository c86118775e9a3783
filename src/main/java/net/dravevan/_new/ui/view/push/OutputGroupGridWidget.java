/*
 * Shows the output groups of one push preset in a grid sorted by name, with single selection, and
 * offers per-row actions that send commands to the push endpoint of DravevanApi. Rows come from
 * the nested OutputGroupBeansProvider, which passes the grid's paging to the endpoint and wraps
 * each DTO in an OutputGroupBean. A reset flag on that provider empties the grid without any
 * backend call. The row actions run a push on the group. After an analysis and a confirmation
 * window, they can also make the group's devices the preset's targets, or clone the preset with
 * those devices. Every backend call passes a copy of the UI user.
 */
package net.dravevan._new.ui.view.push;

import com.vaadin.contextmenu.ContextMenu;
import com.vaadin.data.ValueProvider;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Notification;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import net.dravevan._new.application.push.adapter.web.vaadin.dto.OutputGroupDto;
import net.dravevan._new.application.push.use_case.GetUseCaseException;
import net.dravevan._new.application.push.use_case.device_analyse_target.AnalyseOutputGroupPossibleDeviceTargetsCommand;
import net.dravevan._new.application.push.use_case.device_analyse_target.OutputGroupPossibleDeviceTargetsAnalyse;
import net.dravevan._new.application.push.use_case.operation_start.RunPushOnOutputGroupCommand;
import net.dravevan._new.application.push.use_case.preset_clone.ClonePushPresetCommand;
import net.dravevan._new.application.push.use_case.preset_push_target_add_output_group.SetOutputGroupDevicesAsPushTargetCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.view.push.help.PushOutputGroupsHelpButton;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.exception.NotFoundException;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.table.TableDataElement;
import net.dravevan.common.ui.html.element.table.TableElement;
import net.dravevan.common.ui.html.element.table.TableRowElement;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.springframework.data.domain.Pageable;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

class OutputGroupGridWidget extends GridWidget<OutputGroupGridWidget.OutputGroupBean> {

    private static final long serialVersionUID = -3648243621554539233L;

    /**
     * Captured once from DravevanUI.getCurrent() when the widget is constructed, so construction
     * needs a current UI. Most calls below send a copy of it.
     */
    private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
    private final Long pushPresetId;
    /**
     * Transient, like dravevanApi, so it is not written out when the widget is serialized with the
     * session.
     */
    private final transient DocumentationProperties documentationProperties;
    private final Role role;
    /**
     * Read each time a row's action menu is built, to decide whether its items are enabled.
     */
    private final PushWidgetCache cache;
    private final transient DravevanApi dravevanApi;
    /**
     * When true, build() adds no action column, so no row offers any of the three actions.
     */
    private final boolean disableContextMenu;

    OutputGroupGridWidget(
            @NonNull Role role,
            @NonNull Long pushPresetId,
            @NonNull DocumentationProperties documentationProperties,
            @NonNull DravevanApi dravevanApi,
            @NonNull PushWidgetCache cache,
            boolean disableContextMenu) {
        // The provider gets the same api and preset id. The casts in the two setEntityModel
        // methods rely on the provider being an OutputGroupBeansProvider.
        super(new OutputGroupBeansProvider(dravevanApi, pushPresetId));
        this.role = role;
        this.dravevanApi = dravevanApi;
        this.pushPresetId = pushPresetId;
        this.documentationProperties = documentationProperties;
        this.cache = cache;
        this.disableContextMenu = disableContextMenu;
        // Runs last because build() reads disableContextMenu and documentationProperties, which
        // are still false and null before the assignments above.
        build();
    }

    /**
     * Columns are added in display order: name, which takes the spare width, then device count,
     * then the optional unnamed action column. The initial sort is name ascending.
     */
    void build() {
        getGrid()
                .addColumn(OutputGroupBean::getName)
                .setId("name")
                .setCaption("Group")
                .setExpandRatio(1);
        getGrid()
                .addColumn(OutputGroupBean::getDevicesCount)
                .setId("devicesCount")
                .setCaption("Devices");
        if (!disableContextMenu) {
            getGrid()
                    .addComponentColumn(
                            (ValueProvider<OutputGroupBean, Component> & Serializable) bean -> buildContextMenuTriggerBtn(bean))
                    .setSortable(false)
                    .setWidth(60);
        }
        withSort("name", SortDirection.ASCENDING);
        withSingleSelectionModel();
        addTitleXssSave("Output groups:", true, true);
        addHeaderComponent(new PushOutputGroupsHelpButton(documentationProperties));
        setWidth("100%");
    }

    /**
     * Only switches the provider into reset mode. On its next fetch the grid gets no rows and a
     * size of 0, and the backend is not queried.
     */
    public void setEntityModelForReset() {
        ((OutputGroupBeansProvider) getEntityProvider()).queryForReset();
    }

    /**
     * Switches the provider back to querying the push endpoint on the grid's next fetch.
     */
    public void setEntityModelForStandardFetch() {
        ((OutputGroupBeansProvider) getEntityProvider()).queryForStandardFetch();
    }

    /**
     * Called by the component column for each row it renders. The items' enabled flags are
     * computed here, so a later change in the cache is seen only when this row's component is
     * built again.
     */
    private Component buildContextMenuTriggerBtn(OutputGroupBean bean) {
        MButton contextMenuTriggerBtn = (MButton) new MButton()
                .withIcon(VaadinIcons.ELLIPSIS_V)
                .withStyleName("context-menu-trigger");

        // Passing true also registers the menu on the button itself, in addition to the left-click
        // listener below that opens it at the click position.
        ContextMenu contextMenu = new ContextMenu(contextMenuTriggerBtn, true);
        contextMenuTriggerBtn.withListener(
                (Button.ClickListener & Serializable) event -> contextMenu.open(event.getClientX(), event.getClientY()));

        MenuBar.MenuItem item;
        item = contextMenu.addItem(
                "Rerun on these devices",
                (MenuBar.Command & Serializable) e -> runPushPresetFromOutputGroup(bean.getPushOutputGroup()));
        // All three items share this rule: they are disabled for READ_ONLY users and when the
        // cache reports no access to all device targets. A user with any other role and full
        // access gets all three enabled.
        item.setEnabled(!Role.READ_ONLY.equals(role) && cache.getHasAccessToAllDeviceTargets());
        item = contextMenu.addItem(
                "Set devices as push target",
                (MenuBar.Command & Serializable) e -> setDevicesAsPushTargets(bean.getPushOutputGroup()));
        item.setEnabled(!Role.READ_ONLY.equals(role) && cache.getHasAccessToAllDeviceTargets());
        item = contextMenu.addItem(
                "Clone preset with these devices",
                (MenuBar.Command & Serializable) e -> clonePresetWithTheseDevices(bean.getPushOutputGroup()));
        item.setEnabled(!Role.READ_ONLY.equals(role) && cache.getHasAccessToAllDeviceTargets());

        return contextMenuTriggerBtn;
    }

    /**
     * Starts the push asynchronously and returns at once. The success branch is empty, so the user
     * hears back only on failure.
     */
    private void runPushPresetFromOutputGroup(OutputGroupDto pushOutputGroup) {
        // Here the user is read from the UI that is current at click time, not from the field
        // captured at construction.
        ListenableFuture<Void> future = dravevanApi.getPushEndpoint()
                .runPush(RunPushOnOutputGroupCommand.builder()
                        .pushOutputGroupId(pushOutputGroup.getId())
                        .build(), DravevanUI.getCurrent().getDravevanUser().copy()
                );

        future.addCallback(
                result -> {
                    // on success, do nothing
                },
                ex -> UiUtils.accessUi(
                        getUI(),
                        () -> UiUtils.showSanitizedNotification(
                                "Warning",
                                ex.getMessage(),
                                Notification.Type.WARNING_MESSAGE
                        )
                ));
    }

    /**
     * Stops when the analysis returns null. Otherwise it asks for confirmation in a fixed-size
     * window that shows the analysis counts before anything is changed.
     */
    private void setDevicesAsPushTargets(OutputGroupDto outputGroupDto) {
        OutputGroupPossibleDeviceTargetsAnalyse analyse = analyzePossibleDeviceTargets(outputGroupDto.getId());

        if (Objects.isNull(analyse)) {
            // the analysis has already shown a notification
            return;
        }

        // window
        FWindow window = new FWindow();
        window.setResizable(false);
        window.withCaptionAsOneLine("Set interaction devices");
        // content
        window.setContent(
                new MVerticalLayout()
                        .add(
                                new MCssLayout()
                                        .add(new Span("This will change the devices that this preset pushes configuration to."))
                                        .add(new Br())
                                        .add(new Span("Are you sure you want to do this?"))
                        )
                        .add(
                                new MLabel()
                                        .withValue(formatOutputGroupDevicesAnalyse(analyse))
                                        .withContentMode(ContentMode.HTML)
                        )
                        .add(
                                new MHorizontalLayout()
                                        .add(new MButton("Cancel")
                                                .withListener((Button.ClickListener & Serializable) event -> window.close()))
                                        .add(new MButton("Confirm")
                                                .withListener((Button.ClickListener & Serializable) event -> {
                                                    // The window closes afterwards, whether the update
                                                    // succeeded or showed a NotFoundException warning.
                                                    setPushTargetsFromOutputGroup(outputGroupDto.getId());
                                                    window.close();
                                                })),
                                Alignment.MIDDLE_RIGHT
                        )
        );
        // show window in UI
        UiUtils.showWindow(window, getUI());
    }

    /**
     * Follows the same flow as setDevicesAsPushTargets. Here, though, Confirm clones the preset
     * with the group's devices as the clone's target instead of changing this preset.
     */
    private void clonePresetWithTheseDevices(OutputGroupDto outputGroupDto) {
        OutputGroupPossibleDeviceTargetsAnalyse analyse = analyzePossibleDeviceTargets(outputGroupDto.getId());

        if (Objects.isNull(analyse)) {
            // the analysis has already shown a notification
            return;
        }

        // window
        FWindow window = new FWindow();
        window.setResizable(false);
        window.withCaptionAsOneLine("Clone preset with output group devices");
        // content
        MVerticalLayout contentLayout = new MVerticalLayout();
        contentLayout.add(
                new MCssLayout()
                        .add(new Span("This will clone this preset and set the selected devices"))
                        .add(new Br())
                        .add(new Span("as the configuration push target for the cloned preset."))
                        .add(new Br())
                        .add(new Span("Are you sure you want to do this?"))
        );
        contentLayout.add(
                new MLabel()
                        .withValue(formatOutputGroupDevicesAnalyse(analyse))
                        .withContentMode(ContentMode.HTML)
        );
        contentLayout.add(new MHorizontalLayout()
                .add(new MButton("Cancel")
                        .withListener((Button.ClickListener & Serializable) event -> window.close()))
                .add(new MButton("Confirm")
                        .withListener((Button.ClickListener & Serializable) event -> {
                            clonePushPresetWithOutputGroupDevices(outputGroupDto.getId());
                            window.close();
                        })),
                Alignment.MIDDLE_RIGHT
        );

        window.setContent(contentLayout);

        // show window in UI
        UiUtils.showWindow(window, getUI());
    }

    /**
     * Returns null to signal that a NotFoundException has already been reported to the user, and
     * both callers stop on null. Exceptions of other types are not caught here and reach the
     * caller.
     */
    private OutputGroupPossibleDeviceTargetsAnalyse analyzePossibleDeviceTargets(Long outputGroupId) {
        OutputGroupPossibleDeviceTargetsAnalyse analyse;
        try {
            analyse = dravevanApi.getPushEndpoint()
                    .analyseOutputGroupPossibleDeviceTargets(
                            AnalyseOutputGroupPossibleDeviceTargetsCommand.builder()
                                    .outputGroupId(outputGroupId)
                                    .build(),
                            dravevanUser.copy()
                    );
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
            analyse = null;
        }
        return analyse;
    }

    /**
     * Builds an HTML table of one or two rows for the HTML-mode label. Example: 12 possible
     * targets and 3 removed devices give the rows "New target devices" / " : 12" and "Devices no
     * longer in" plus ApplicationName.VALUE / " : 3". When hasRemovedDevices() is false, only the
     * first row is added.
     */
    private String formatOutputGroupDevicesAnalyse(OutputGroupPossibleDeviceTargetsAnalyse analyse) {
        TableElement table = new TableElement();
        TableRowElement row = new TableRowElement()
                .withContent(new TableDataElement().withContent(TextElement.of("New target devices")))
                .withContent(new TableDataElement().withContent(TextElement.of(" : " + analyse.getPossibleDeviceTargetsCount())));
        table.addContent(row);

        if (analyse.hasRemovedDevices()) {
            row = new TableRowElement()
                    .withContent(new TableDataElement().withContent(TextElement.of("Devices no longer in " + ApplicationName.VALUE)))
                    .withContent(new TableDataElement().withContent(TextElement.of(" : " + analyse.getRemovedDevicesCount())));
            table.addContent(row);
        }
        return table.composeHTMLElement();
    }

    /**
     * Sets the targets of this widget's preset from the devices of the given group. A
     * NotFoundException is shown as a warning and then swallowed.
     */
    private void setPushTargetsFromOutputGroup(Long pushOutputGroupId) {
        try {
            dravevanApi.getPushEndpoint()
                    .setPushPresetTarget(
                            SetOutputGroupDevicesAsPushTargetCommand.builder()
                                    .pushPresetId(pushPresetId)
                                    .outputGroupId(pushOutputGroupId)
                                    .build(),
                            dravevanUser.copy()
                    );
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Asks the endpoint to clone this widget's preset together with the given group. As in the
     * method above, only NotFoundException is caught and shown.
     */
    private void clonePushPresetWithOutputGroupDevices(Long outputGroupId) {
        try {
            dravevanApi.getPushEndpoint()
                    .clonePushPreset(ClonePushPresetCommand.builder()
                            .pushPresetId(pushPresetId)
                            .outputGroupId(outputGroupId)
                            .build(), dravevanUser.copy());
        } catch (NotFoundException e) {
            UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Lombok generates a constructor for (dravevanApi, pushPresetId) only. dravevanUser is initialised
     * inline from the UI that is current at construction. isForReset is not final, so it starts as
     * false, which means standard fetching.
     */
    @RequiredArgsConstructor
    private static class OutputGroupBeansProvider implements EntityProvider<OutputGroupBean> {

        @NonNull private final DravevanUser dravevanUser = DravevanUI.getCurrent().getDravevanUser();
        @NonNull private final DravevanApi dravevanApi;
        @NonNull private final Long pushPresetId;
        private boolean isForReset;

        /**
         * Passes the search text and the grid's Pageable through to the endpoint and maps each
         * returned DTO to a bean. In reset mode, or after a GetUseCaseException that is shown as a
         * warning, the result is an empty list.
         */
        @Override
        public List<OutputGroupBean> getEntities(String searchText, @NonNull Pageable pageable) {
            if (isForReset) {
                return Collections.emptyList();
            }
            try {
                return dravevanApi.getPushEndpoint().getPushOutputGroups(pushPresetId, searchText, pageable, dravevanUser.copy())
                        .stream()
                        .map(OutputGroupBean::new)
                        .collect(Collectors.toList());
            } catch (GetUseCaseException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return Collections.emptyList();
            }
        }

        @Override
        public int size(String searchText) {
            if (isForReset) {
                return 0;
            }
            try {
                return dravevanApi.getPushEndpoint().countPushOutputGroups(pushPresetId, searchText, dravevanUser.copy());
            } catch (GetUseCaseException e) {
                UiUtils.showSanitizedNotification("Warning", e.getMessage(), Notification.Type.WARNING_MESSAGE);
                return 0;
            }
        }

        /**
         * Affects both getEntities and size, so switching modes keeps the row count and the rows
         * consistent.
         */
        public void queryForReset() {
            this.isForReset = true;
        }

        public void queryForStandardFetch() {
            this.isForReset = false;
        }
    }

    /**
     * Equality and hash code use only name, so two beans with the same name built from different
     * DTOs are equal. Lombok also generates a setter for name, because it is not final.
     */
    @Getter
    @Setter
    @EqualsAndHashCode(onlyExplicitlyIncluded = true)
    public static class OutputGroupBean {

        @NonNull
        private final OutputGroupDto pushOutputGroup;
        @EqualsAndHashCode.Include
        private String name;
        private int devicesCount;
        private String contextMenuPlaceholder;

        /**
         * Private, yet usable through OutputGroupBean::new because the provider is nested in the
         * same outer class. Name and device count are read once here, so the grid shows the DTO's
         * values as of this moment.
         */
        private OutputGroupBean(@NonNull OutputGroupDto pushOutputGroup) {
            this.pushOutputGroup = pushOutputGroup;
            this.name = pushOutputGroup.getName();
            this.devicesCount = pushOutputGroup.getDevicesCount();
        }
    }
}
