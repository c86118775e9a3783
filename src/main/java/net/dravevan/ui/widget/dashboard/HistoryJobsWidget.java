/*
 * Shows an account's job history as a framed tab sheet: device jobs, import jobs, network scans
 * and config pushes. The device and import tabs each stack a failed grid above a successful grid.
 * Each grid is a lazily loaded GridWidget that pulls pages and counts from the
 * VaadinHistoryService through abstract hooks. Each grid is registered as an event listener, and a
 * matching event only sets its changeDetected flag; the rows reload on the next refresh, which
 * clears the flag again. The import and scan tabs exist only when the negated profile expression
 * matches, so build, refresh and forceRefresh all repeat that same check before touching them.
 */
package net.dravevan.ui.widget.dashboard;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.themes.ValoTheme;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.DeviceTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan.business.core.specific.operation.event.AbstractDeviceHistoryJobCreationAwareEvent;
import net.dravevan.business.core.specific.operation.push.event.PushOperationFinishedEvent;
import net.dravevan.business.core.specific.operation.scan.event.NetworkScanOperationFinishedEvent;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.Tuple;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.event.EventListenersRegister;
import net.dravevan.common.ui.widget.FWindow;
import net.dravevan.common.ui.widget.grid.DefinedConditions;
import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.common.ui.widget.grid.GridWidget;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;
import net.dravevan.data.schema.job.AbstractHistoryJob;
import net.dravevan.data.schema.job.push.PushHistoryJob;
import net.dravevan.data.schema.job.scan.ScanHistoryJob;
import net.dravevan.data.schema.job.sync.ImportHistoryJob;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.service.priv.impl.device.history.adapter.web.FailedHistoryJobInfoWindow;
import net.dravevan.service.pub.vaadin.VaadinHistoryService;
import net.dravevan.ui.widget.AbstractWidget;
import net.dravevan.ui.widget.Refreshable;
import net.dravevan.unsorted.event.DeviceOwnerChangedEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.data.domain.Pageable;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;
import software.pritanor.dravevan.nms.spi.event.ImportFailedEvent;
import software.pritanor.dravevan.nms.spi.event.ImportSuccessfulEvent;

import static java.util.Objects.nonNull;

/**
 * Root dashboard widget holding the tab sheet. It is also an event listener: some tag and
 * ownership events make every grid below it reload at once.
 */
public class HistoryJobsWidget extends AbstractWidget implements Refreshable, EventListener<AbstractDravevanEvent> {

    private static final long serialVersionUID = 3526063483828935148L;

    /**
     * Used both as the column id and as the sort property of the job type columns.
     */
    private static final String JOB_TYPE = "jobType";
    private static final String DESCRIPTION = "description";
    /**
     * Column caption shared by every create time column; unlike the other constants it is display
     * text, not an id.
     */
    private static final String JOB_TIME = "Job time";
    /**
     * Column id and sort property of the create time column. Every table-based subclass defines a
     * column with this id, and AbstractTableBasedHistoryJobWidget.build sorts on it by default.
     */
    private static final String CREATE_TIME = "createTime";

    private final Environment environment;
    private final DeviceHistoryJobsWidget deviceHistoryJobsWidget;
    private final PushHistoryJobWidget pushHistoryJobWidget;
    /**
     * Not final because it is set only when the profile check in the constructor passes; otherwise
     * it stays null, so each use must sit behind that same check.
     */
    private ImportHistoryJobsWidget importHistoryJobsWidget;
    /**
     * Same as the import widget: null unless the profile check passes.
     */
    private ScanHistoryJobWidget scanHistoryJobWidget;

    /**
     * Taken from the account once, so onEvent can tell whether an account-scoped event concerns
     * this dashboard.
     */
    private final Long accountId;

    public HistoryJobsWidget(
            @NonNull Role role,
            @NonNull Environment environment,
            @NonNull GroupEntity group,
            @NonNull SystemAccountEntity account,
            @NonNull EventListenersRegister eventListenersRegister,
            @NonNull VaadinHistoryService historyService
    ) {
        super(role);

        this.environment = environment;
        accountId = account.getId();

        // The device tab is created in every profile; its constructor registers its own two child
        // grids with the listener register.
        deviceHistoryJobsWidget = new DeviceHistoryJobsWidget(role, group, account, eventListenersRegister, historyService);

        // Profiles.of("!...") matches when the named profile is not active. This exact check is
        // repeated in build, refresh and forceRefresh, so the null fields are never dereferenced.
        if (environment.acceptsProfiles(Profiles.of("!panopta"))) {
            importHistoryJobsWidget = new ImportHistoryJobsWidget(role, group, account, eventListenersRegister, historyService);
            scanHistoryJobWidget = new ScanHistoryJobWidget(role, group, account, historyService);
            // Only the scan grid is registered here; the import widget registers its failed and
            // successful children itself in its constructor.
            eventListenersRegister.addEventListener(scanHistoryJobWidget);
        }

        // The push tab is likewise created in every profile, and registered here so
        // PushOperationFinishedEvent marks it as changed.
        pushHistoryJobWidget = new PushHistoryJobWidget(role, group, account, historyService);
        eventListenersRegister.addEventListener(pushHistoryJobWidget);

        setSpacing(false);
        setMargin(false);
    }

    @Override
    public void build() {
        // Clearing first means calling build again replaces the tab sheet instead of adding a
        // second one.
        removeAllComponents();

        final TabSheet tabSheet = new TabSheet();
        tabSheet.addStyleName(ValoTheme.TABSHEET_FRAMED);

        // Each child is built before it is added as a tab, so its grid exists before any refresh
        // from the tab listener reaches it.
        deviceHistoryJobsWidget.build();
        tabSheet.addTab(deviceHistoryJobsWidget, "Device history jobs");

        if (environment.acceptsProfiles(Profiles.of("!panopta"))) {
            importHistoryJobsWidget.build();
            tabSheet.addTab(importHistoryJobsWidget, "Import history jobs");

            scanHistoryJobWidget.build();
            tabSheet.addTab(scanHistoryJobWidget, "Network Scan history");
        }

        pushHistoryJobWidget.build();
        tabSheet.addTab(pushHistoryJobWidget, "Config Push history");

        add(tabSheet);

        // On every tab switch the newly selected tab is refreshed and then scrolled into view. All
        // tab widgets extend AbstractHistoryJobWidget, which implements Refreshable, so the
        // instanceof check holds for each of them. A refresh reloads rows only in grids whose
        // change flag is set.
        tabSheet.addSelectedTabChangeListener(event -> {
            if (event.getTabSheet().getSelectedTab() instanceof Refreshable) {
                final Refreshable refreshable = (Refreshable) event.getTabSheet().getSelectedTab();
                refreshable.refresh();
                scrollTo((Component) refreshable);
            }
        });
    }

    /**
     * Delegates to each tab. The leaf grids reload only if an event has flagged them since their
     * last refresh, so calling this with no pending changes does no loading.
     */
    @Override
    public void refresh() {
        deviceHistoryJobsWidget.refresh();

        if (environment.acceptsProfiles(Profiles.of("!panopta"))) {
            importHistoryJobsWidget.refresh();
            scanHistoryJobWidget.refresh();
        }

        pushHistoryJobWidget.refresh();
    }

    /**
     * UI.getCurrent() is null when no Vaadin UI is bound to the calling thread; in that case
     * scrolling is skipped.
     */
    private void scrollTo(Component component) {
        UI ui = UI.getCurrent();

        if (nonNull(ui)) {
            UI.getCurrent().scrollIntoView(component);
        }
    }

    /**
     * DeviceTagsChangedEvent and TagRemovedEvent force a full reload whatever account they touch.
     * AccountTagsChangedEvent and DeviceOwnerChangedEvent do so only when isIn(accountId) is true.
     * Because && binds tighter than ||, each instanceof test is paired with its own isIn call, and
     * each cast runs only after its instanceof has passed. Any other event is ignored.
     */
    @Override
    public void onEvent(AbstractDravevanEvent event) {
        if (event instanceof DeviceTagsChangedEvent || event instanceof TagRemovedEvent) {
            forceRefresh();
        } else {
            if (event instanceof AccountTagsChangedEvent && ((AccountTagsChangedEvent) event).isIn(accountId) ||
                    event instanceof DeviceOwnerChangedEvent && ((DeviceOwnerChangedEvent) event).isIn(accountId)) {
                forceRefresh();
            }
        }
    }

    /**
     * Unlike refresh, this sets every grid's change flag first, so all of them reload their rows
     * even if no job event arrived.
     */
    private void forceRefresh() {
        deviceHistoryJobsWidget.forceRefresh();

        if (environment.acceptsProfiles(Profiles.of("!panopta"))) {
            importHistoryJobsWidget.forceRefresh();
            scanHistoryJobWidget.forceRefresh();
        }

        pushHistoryJobWidget.forceRefresh();
    }

    /**
     * Device tab: a failed-jobs grid stacked above a successful-jobs grid. Both query by the
     * account id and ignore the group.
     */
    private static class DeviceHistoryJobsWidget extends AbstractHistoryJobWidget {

        private static final long serialVersionUID = 4533850990901567137L;

        private final FailedHistoryJobsWidget failedHistoryJobsWidget;
        private final SuccessfulHistoryJobWidget successfulHistoryJobWidget;

        public DeviceHistoryJobsWidget(
                @NonNull Role role,
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                @NonNull EventListenersRegister eventListenersRegister,
                @NonNull VaadinHistoryService historyService
        ) {
            super(role);

            // Both children get the same role, group, account and service; they differ only in the
            // query and the event filter they apply.
            failedHistoryJobsWidget = new FailedHistoryJobsWidget(role, group, account, historyService);
            successfulHistoryJobWidget = new SuccessfulHistoryJobWidget(role, group, account, historyService);

            // Registered so that AbstractDeviceHistoryJobCreationAwareEvent instances reach their
            // onEvent filters.
            eventListenersRegister.addEventListener(failedHistoryJobsWidget);
            eventListenersRegister.addEventListener(successfulHistoryJobWidget);

            setSpacing(false);
        }

        @Override
        public void build() {
            // Rebuilding clears first, then builds and adds the two grids in a fixed order: failed
            // above successful.
            removeAllComponents();

            failedHistoryJobsWidget.build();
            successfulHistoryJobWidget.build();

            add(failedHistoryJobsWidget);
            add(successfulHistoryJobWidget);
        }

        @Override
        public void refresh() {
            failedHistoryJobsWidget.refresh();
            successfulHistoryJobWidget.refresh();
        }

        /**
         * Flags both grids before calling refresh. Without the flags, refresh would reload nothing
         * unless an event had already arrived.
         */
        public void forceRefresh() {
            failedHistoryJobsWidget.setChangeDetected(true);
            successfulHistoryJobWidget.setChangeDetected(true);
            refresh();
        }

        /**
         * Grid of the account's failed device jobs. It has a Show log button, and it is flagged
         * only by creation events that report a failure.
         */
        private static class FailedHistoryJobsWidget
                extends AbstractTableBasedHistoryJobWidget<DeviceHistoryJobEntity>
                implements EventListener<AbstractDeviceHistoryJobCreationAwareEvent> {

            private static final long serialVersionUID = -2851555696671099776L;

            public FailedHistoryJobsWidget(
                    @NonNull Role role,
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    @NonNull VaadinHistoryService historyService
            ) {
                super(role, DeviceHistoryJobEntity.class, group, account, historyService);

                setMargin(false);
            }

            @Override
            String getTitle() {
                return "Latest failed job";
            }

            @Override
            void configureColumns(GridWidget<DeviceHistoryJobEntity> gridWidget) {
                // Lowercases the job type's string form and capitalizes the first letter, e.g.
                // "BACKUP" becomes "backup" and then "Backup".
                gridWidget.getGrid()
                        .addColumn(item -> StringUtils.capitalize(item.getJobType().toString().toLowerCase()))
                        .setId(JOB_TYPE)
                        .setCaption("Job type")
                        .setSortProperty(JOB_TYPE);

                // The info text is sortable but capped at 300 pixels wide.
                gridWidget.getGrid()
                        .addColumn(DeviceHistoryJobEntity::getInfo)
                        .setId("info")
                        .setCaption("Info")
                        .setSortProperty("info")
                        .setMaximumWidth(300);

                // Reads the description of the job's device. It has no sort property, so sorting
                // is turned off.
                gridWidget.getGrid()
                        .addColumn(item -> item.getDevice().getDescription())
                        .setId("device")
                        .setCaption("Description")
                        .setSortable(false)
                        .setMaximumWidth(300);

                // createTime is converted to milliseconds for Date; the L suffix makes the product
                // long arithmetic, so 1500 becomes 1500000 ms. A new formatter is made for each
                // rendered cell; its pattern uses a 12-hour clock with an AM/PM marker.
                gridWidget.getGrid()
                        .addColumn(
                                item -> new Date(item.getCreateTime() * 1000L),
                                date -> new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(date)
                        )
                        .setId(CREATE_TIME)
                        .setCaption(JOB_TIME)
                        .setSortProperty(CREATE_TIME);
            }

            @Override
            List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<DeviceHistoryJobEntity> gridWidget) {
                // On click, the first selected job goes to a new FailedHistoryJobInfoWindow. The
                // button is paired with the SELECTION_ONE condition when it is added to the grid
                // header.
                final MButton showLogButton = new MButton("Show log")
                        .withListener((Button.ClickListener) event -> {
                            DeviceHistoryJobEntity job = gridWidget.getFirstSelectedEntity();
                            FailedHistoryJobInfoWindow window = new FailedHistoryJobInfoWindow();
                            window.show(job);
                        });

                return Collections.singletonList(new Tuple<>(showLogButton, DefinedConditions.SELECTION_ONE));
            }

            @Override
            List<DeviceHistoryJobEntity> pageHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText,
                    @NonNull Pageable pageable
            ) {
                // Only the account id is used, wrapped with Identity.of; the group argument is
                // ignored.
                return getHistoryService().pageFailedHistoryJobs(Identity.of(account.getId()), searchText, pageable);
            }

            @Override
            int countHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText
            ) {
                // The count from the service is cast to int to fit the EntityProvider.size
                // contract.
                return (int) getHistoryService().countFailedHistoryJobs(Identity.of(account.getId()), searchText);
            }

            /**
             * A job event flags this grid only if it both created a history job and reports
             * failure; any other event leaves the flag as it is.
             */
            @Override
            public void onEvent(AbstractDeviceHistoryJobCreationAwareEvent event) {
                if (event.isHistoryJobCreated() && event.isFailed()) {
                    setChangeDetected(true);
                }
            }
        }

        /**
         * Same columns as the failed grid, but it has no header button and lists the account's
         * successful device jobs.
         */
        private static class SuccessfulHistoryJobWidget
                extends AbstractTableBasedHistoryJobWidget<DeviceHistoryJobEntity>
                implements EventListener<AbstractDeviceHistoryJobCreationAwareEvent> {

            private static final long serialVersionUID = -8108464397630363187L;

            public SuccessfulHistoryJobWidget(
                    @NonNull Role role,
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    @NonNull VaadinHistoryService historyService
            ) {
                super(role, DeviceHistoryJobEntity.class, group, account, historyService);

                setMargin(false);
            }

            @Override
            String getTitle() {
                return "Latest successful job";
            }

            @Override
            void configureColumns(GridWidget<DeviceHistoryJobEntity> gridWidget) {
                gridWidget.getGrid()
                        .addColumn(item -> StringUtils.capitalize(item.getJobType().toString().toLowerCase()))
                        .setId(JOB_TYPE)
                        .setCaption("Job type")
                        .setSortProperty(JOB_TYPE);

                gridWidget.getGrid()
                        .addColumn(DeviceHistoryJobEntity::getInfo)
                        .setId("info")
                        .setCaption("Info")
                        .setSortProperty("info")
                        .setMaximumWidth(300);

                gridWidget.getGrid()
                        .addColumn(item -> item.getDevice().getDescription())
                        .setId("device")
                        .setCaption("Description")
                        .setSortable(false)
                        .setMaximumWidth(300);

                gridWidget.getGrid()
                        .addColumn(
                                item -> new Date(item.getCreateTime() * 1000L),
                                date -> new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(date)
                        )
                        .setId(CREATE_TIME)
                        .setCaption(JOB_TIME)
                        .setSortProperty(CREATE_TIME);
            }

            @Override
            List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<DeviceHistoryJobEntity> gridWidget) {
                // Returning null is allowed; AbstractTableBasedHistoryJobWidget.build checks for
                // null and then adds no header components.
                return null;
            }

            @Override
            List<DeviceHistoryJobEntity> pageHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText,
                    @NonNull Pageable pageable
            ) {
                // Scoped by account id only, like the failed grid's query.
                return getHistoryService().pageSucceedHistoryJobs(Identity.of(account.getId()), searchText, pageable);
            }

            @Override
            int countHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText
            ) {
                // Narrowed from the service's count to int, as EntityProvider.size requires.
                return (int) getHistoryService().countSucceedHistoryJobs(Identity.of(account.getId()), searchText);
            }

            @Override
            public void onEvent(AbstractDeviceHistoryJobCreationAwareEvent event) {
                // Flags the grid only for events that created a history job and report success.
                if (event.isHistoryJobCreated() && event.isSuccessful()) {
                    setChangeDetected(true);
                }
            }
        }
    }

    /**
     * Import tab: failed and successful import grids. Unlike the device tab, the queries are
     * scoped by group, not by account.
     */
    private static class ImportHistoryJobsWidget extends AbstractHistoryJobWidget {

        private static final long serialVersionUID = 3577792353075007945L;

        private final FailedImportHistoryJobWidget failedHistoryJobWidget;
        private final SuccessfulImportHistoryJobWidget successfulHistoryJobWidget;

        public ImportHistoryJobsWidget(
                @NonNull Role role,
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                @NonNull EventListenersRegister eventListenersRegister,
                @NonNull VaadinHistoryService historyService
        ) {
            super(role);

            // Both children are created here and registered right after, so ImportFailedEvent and
            // ImportSuccessfulEvent reach them.
            failedHistoryJobWidget = new FailedImportHistoryJobWidget(role, group, account, historyService);
            successfulHistoryJobWidget = new SuccessfulImportHistoryJobWidget(role, group, account, historyService);

            eventListenersRegister.addEventListener(failedHistoryJobWidget);
            eventListenersRegister.addEventListener(successfulHistoryJobWidget);

            setSpacing(false);
        }

        @Override
        public void build() {
            // Clears first, so repeated builds replace the two grids instead of adding copies.
            removeAllComponents();

            failedHistoryJobWidget.build();
            successfulHistoryJobWidget.build();

            add(failedHistoryJobWidget);
            add(successfulHistoryJobWidget);
        }

        @Override
        public void refresh() {
            failedHistoryJobWidget.refresh();
            successfulHistoryJobWidget.refresh();
        }

        /**
         * Marks both import grids as changed before refreshing, so both reload.
         */
        public void forceRefresh() {
            failedHistoryJobWidget.setChangeDetected(true);
            successfulHistoryJobWidget.setChangeDetected(true);
            refresh();
        }

        /**
         * Grid of failed import jobs. Its info column summarizes rejected and provided device
         * counts, and its Show log button opens the failed-job window.
         */
        private static class FailedImportHistoryJobWidget
                extends AbstractTableBasedHistoryJobWidget<ImportHistoryJob>
                implements EventListener<ImportFailedEvent> {

            private static final long serialVersionUID = 3579459885264264756L;

            public FailedImportHistoryJobWidget(
                    @NonNull Role role,
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    @NonNull VaadinHistoryService historyService
            ) {
                super(role, ImportHistoryJob.class, group, account, historyService);

                setMargin(false);
            }

            @Override
            String getTitle() {
                return "Latest failed job";
            }

            @Override
            void configureColumns(GridWidget<ImportHistoryJob> gridWidget) {
                // The info column shows a composed label but sorts by the importerType property.
                gridWidget.getGrid()
                        .addColumn(this::getImporterJobHistoryInfoLabel)
                        .setId("info")
                        .setCaption("Info")
                        .setSortProperty("importerType");

                gridWidget.getGrid()
                        .addColumn(
                                item -> new Date(item.getCreateTime() * 1000L),
                                date -> new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(date)
                        )
                        .setId(CREATE_TIME)
                        .setCaption(JOB_TIME)
                        .setSortProperty(CREATE_TIME);
            }

            /**
             * Builds "<importer type> (<source>) - <rejected>/<total> devices failed". A blank
             * source drops the whole parenthesized part. For example, a source of "x", 2 rejected
             * devices, 1 invalid address and 10 imported gives "<type> (x) - 3/10 devices failed".
             */
            private String getImporterJobHistoryInfoLabel(ImportHistoryJob importHistoryJob) {
                return importHistoryJob.getImporterType().toString()
                        + (StringUtils.isNotBlank(importHistoryJob.getImporterSource()) ? " (" + importHistoryJob.getImporterSource() + ")" : "")
                        + " - " + getRejectedDevices(importHistoryJob) + "/" + getTotalProvidedDevices(importHistoryJob) + " devices failed";
            }

            /**
             * Counts rejected devices and invalid addresses together as failures.
             */
            private int getRejectedDevices(ImportHistoryJob job) {
                return job.getRejectedDeviceCount() + job.getInvalidAddressesCount();
            }

            /**
             * The denominator of the failed label is the imported count.
             */
            private int getTotalProvidedDevices(ImportHistoryJob job) {
                return job.getImportedCount();
            }

            @Override
            List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<ImportHistoryJob> gridWidget) {
                // The click handler reads the grid's first selected import job and shows it in a
                // new FailedHistoryJobInfoWindow.
                final MButton showLogButton = new MButton("Show log")
                        .withListener((Button.ClickListener) event -> {
                            ImportHistoryJob job = gridWidget.getFirstSelectedEntity();
                            FailedHistoryJobInfoWindow window = new FailedHistoryJobInfoWindow();
                            window.show(job);
                        });

                return Collections.singletonList(new Tuple<>(showLogButton, DefinedConditions.SELECTION_ONE));
            }

            @Override
            List<ImportHistoryJob> pageHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText,
                    @NonNull Pageable pageable
            ) {
                // Group-scoped; the account argument is ignored.
                return getHistoryService().pageAndSearchFailedHistoryJobs(group, searchText, pageable);
            }

            @Override
            int countHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText
            ) {
                // Cast to int for the EntityProvider.size contract.
                return (int) getHistoryService().countAndSearchFailedHistoryJobs(group, searchText);
            }

            @Override
            public void onEvent(ImportFailedEvent event) {
                // Any ImportFailedEvent flags the grid. The event's content is not checked, so the
                // next refresh reloads rows even if the import belongs to another group.
                setChangeDetected(true);
            }
        }

        /**
         * Grid of successful import jobs, labelled with the number of devices created. It has no
         * header button.
         */
        private static class SuccessfulImportHistoryJobWidget
                extends AbstractTableBasedHistoryJobWidget<ImportHistoryJob>
                implements EventListener<ImportSuccessfulEvent> {

            private static final long serialVersionUID = -2462438490000987718L;

            public SuccessfulImportHistoryJobWidget(
                    @NonNull Role role,
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    @NonNull VaadinHistoryService historyService
            ) {
                super(role, ImportHistoryJob.class, group, account, historyService);

                setMargin(false);
            }

            @Override
            String getTitle() {
                return "Latest successful job";
            }

            @Override
            void configureColumns(GridWidget<ImportHistoryJob> gridWidget) {
                // As in the failed grid, the composed label is sorted by importerType.
                gridWidget.getGrid()
                        .addColumn(this::getImporterJobHistoryInfoLabel)
                        .setId("info")
                        .setCaption("Info")
                        .setSortProperty("importerType");

                gridWidget.getGrid()
                        .addColumn(
                                item -> new Date(item.getCreateTime() * 1000L),
                                date -> new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(date)
                        )
                        .setId(CREATE_TIME)
                        .setCaption(JOB_TIME)
                        .setSortProperty(CREATE_TIME);
            }

            /**
             * Builds "<importer type> (<source>) - <created> devices imported". With a blank
             * source and 4 created devices it gives "<type> - 4 devices imported".
             */
            private String getImporterJobHistoryInfoLabel(ImportHistoryJob importHistoryJob) {
                return importHistoryJob.getImporterType().toString()
                        + (StringUtils.isNotBlank(importHistoryJob.getImporterSource()) ? " (" + importHistoryJob.getImporterSource() + ")" : "")
                        + " - " + importHistoryJob.getCreatedCount() + " devices imported";
            }

            @Override
            List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<ImportHistoryJob> gridWidget) {
                // Null means no header buttons; build skips the loop.
                return null;
            }

            @Override
            List<ImportHistoryJob> pageHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText,
                    @NonNull Pageable pageable
            ) {
                // Group-scoped search; the account is not used.
                return getHistoryService().pageAndSearchSuccessfulHistoryJobs(group, searchText, pageable);
            }

            @Override
            int countHistoryJobs(
                    @NonNull GroupEntity group,
                    @NonNull SystemAccountEntity account,
                    String searchText
            ) {
                return (int) getHistoryService().countAndSearchSucceedHistoryJobs(group, searchText);
            }

            @Override
            public void onEvent(ImportSuccessfulEvent event) {
                // Every ImportSuccessfulEvent flags the grid, without looking at the event's
                // content.
                setChangeDetected(true);
            }
        }
    }

    /**
     * Network scan tab, a single grid. Its queries pass only the search text and page, so neither
     * group nor account narrows the results.
     */
    private static class ScanHistoryJobWidget
            extends AbstractTableBasedHistoryJobWidget<ScanHistoryJob>
            implements EventListener<NetworkScanOperationFinishedEvent> {

        private static final long serialVersionUID = 4031311683048039310L;

        public ScanHistoryJobWidget(
                @NonNull Role role,
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                @NonNull VaadinHistoryService historyService
        ) {
            // Unlike the grids nested inside the device and import tabs, this widget keeps its
            // default margin.
            super(role, ScanHistoryJob.class, group, account, historyService);
        }

        @Override
        String getTitle() {
            return "Network Scan history";
        }

        @Override
        void configureColumns(GridWidget<ScanHistoryJob> gridWidget) {
            // The name column holds the scan preset name and sorts on the name property.
            gridWidget.getGrid()
                    .addColumn(AbstractHistoryJob::getName)
                    .setId("name")
                    .setCaption("Scan preset name")
                    .setSortProperty("name");

            gridWidget.getGrid()
                    .addColumn(AbstractHistoryJob::getDescription)
                    .setId(DESCRIPTION)
                    .setCaption("Description")
                    .setSortProperty(DESCRIPTION);

            gridWidget.getGrid()
                    .addColumn(
                            item -> new Date(item.getCreateTime() * 1000L),
                            date -> new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(date)
                    )
                    .setId(CREATE_TIME)
                    .setCaption(JOB_TIME)
                    .setSortProperty(CREATE_TIME);
        }

        @Override
        List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<ScanHistoryJob> gridWidget) {
            // Each click builds a new ScanHistoryWindow for the first selected scan job.
            final MButton showLogButton = new MButton("Show log")
                    .withListener((Button.ClickListener) event -> {
                        ScanHistoryJob job = gridWidget.getFirstSelectedEntity();
                        ScanHistoryWindow historyInfoWindow = new ScanHistoryWindow();
                        historyInfoWindow.show(job);
                    });

            return Collections.singletonList(new Tuple<>(showLogButton, DefinedConditions.SELECTION_ONE));
        }

        @Override
        List<ScanHistoryJob> pageHistoryJobs(
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                String searchText,
                @NonNull Pageable pageable
        ) {
            // Group and account are accepted but not passed to the service.
            return getHistoryService().pageAndSearchScanHistoryJob(searchText, pageable);
        }

        @Override
        int countHistoryJobs(
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                String searchText
        ) {
            // Cast to int to fit EntityProvider.size.
            return (int) getHistoryService().countAndSearchScanHistoryJobs(searchText);
        }

        @Override
        public void onEvent(NetworkScanOperationFinishedEvent event) {
            // Every finished network scan flags the grid; the rows reload on the next refresh.
            setChangeDetected(true);
        }

        /**
         * Called from the root widget's forceRefresh, which reaches this widget directly because
         * it has no container of its own.
         */
        public void forceRefresh() {
            setChangeDetected(true);
            refresh();
        }
    }

    /**
     * Config push tab, a single grid built like the scan grid, opening a PushHistoryWindow for the
     * selected job.
     */
    private static class PushHistoryJobWidget
            extends AbstractTableBasedHistoryJobWidget<PushHistoryJob>
            implements EventListener<PushOperationFinishedEvent> {

        private static final long serialVersionUID = -7429328700980147004L;

        /**
         * Package-private constructor, unlike the public constructors of the other grids.
         */
        PushHistoryJobWidget(
                @NonNull Role role,
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                @NonNull VaadinHistoryService historyService
        ) {
            super(role, PushHistoryJob.class, group, account, historyService);
        }

        @Override
        String getTitle() {
            return "Config Push history";
        }

        @Override
        void configureColumns(GridWidget<PushHistoryJob> gridWidget) {
            // The name column holds the push preset name and sorts on the name property.
            gridWidget.getGrid()
                    .addColumn(AbstractHistoryJob::getName)
                    .setId("name")
                    .setCaption("Push preset name")
                    .setSortProperty("name");

            gridWidget.getGrid()
                    .addColumn(AbstractHistoryJob::getDescription)
                    .setId(DESCRIPTION)
                    .setCaption("Description")
                    .setSortProperty(DESCRIPTION);

            gridWidget.getGrid()
                    .addColumn(
                            item -> new Date(item.getCreateTime() * 1000L),
                            date -> new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a").format(date)
                    )
                    .setId(CREATE_TIME)
                    .setCaption(JOB_TIME)
                    .setSortProperty(CREATE_TIME);
        }

        @Override
        List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<PushHistoryJob> gridWidget) {
            // Each click builds a new PushHistoryWindow for the first selected push job.
            final MButton showLogButton = new MButton("Show log")
                    .withListener((Button.ClickListener) event -> {
                        PushHistoryJob job = gridWidget.getFirstSelectedEntity();
                        PushHistoryWindow pushHistoryInfoPopup = new PushHistoryWindow();
                        pushHistoryInfoPopup.show(job);
                    });

            return Collections.singletonList(new Tuple<>(showLogButton, DefinedConditions.SELECTION_ONE));
        }

        @Override
        List<PushHistoryJob> pageHistoryJobs(
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                String searchText,
                @NonNull Pageable pageable
        ) {
            // Only the search text and page reach the service; group and account are ignored.
            return getHistoryService().pageAndSearchPushHistoryJob(searchText, pageable);
        }

        @Override
        int countHistoryJobs(
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                String searchText
        ) {
            // Count narrowed to int for the provider.
            return (int) getHistoryService().countAndSearchPushHistoryJobs(searchText);
        }

        @Override
        public void onEvent(PushOperationFinishedEvent event) {
            // Any PushOperationFinishedEvent flags the grid, with no filtering by account or
            // group.
            setChangeDetected(true);
        }

        /**
         * Sets the flag and refreshes at once, so the grid reloads even if no push event arrived.
         */
        public void forceRefresh() {
            setChangeDetected(true);
            refresh();
        }
    }

    @Getter
    private static abstract class AbstractTableBasedHistoryJobWidget<T> extends AbstractHistoryJobWidget {

        private static final long serialVersionUID = 8870122494061963079L;

        /**
         * The entity class passed in by each subclass; nothing in this class reads it apart from
         * the generated getter.
         */
        private final Class<T> clazz;

        private final GroupEntity group;
        private final SystemAccountEntity account;
        private final VaadinHistoryService historyService;

        /**
         * Null until build runs, and refresh dereferences it, so build must be called before
         * refresh.
         */
        private GridWidget<T> grid;

        /**
         * Set by event listeners and by forceRefresh, and cleared by refresh after a reload; false
         * from construction.
         */
        @Setter(AccessLevel.PROTECTED)
        private boolean changeDetected;

        AbstractTableBasedHistoryJobWidget(
                @NonNull Role role,
                @NonNull Class<T> clazz,
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                @NonNull VaadinHistoryService historyService
        ) {
            super(role);

            this.changeDetected = false;

            this.clazz = clazz;

            this.group = group;
            this.account = account;
            this.historyService = historyService;
        }

        @Override
        public void build() {
            // Clearing first means a rebuild replaces the old grid instead of stacking a second
            // one.
            removeAllComponents();

            // Connects GridWidget's lazy loading to the subclass hooks: each page request and size
            // request goes to pageHistoryJobs and countHistoryJobs with the group and account
            // captured at construction.
            grid = new GridWidget<>(new EntityProvider<T>() {
                @Override
                public List<T> getEntities(String searchText, Pageable pageable) {
                    return pageHistoryJobs(group, account, searchText, pageable);
                }

                @Override
                public int size(String searchText) {
                    return countHistoryJobs(group, account, searchText);
                }
            });
            // The title from the subclass is set before the columns, the search field, the header
            // buttons and the default sort.
            grid.addTitleXssSave(getTitle(), true, false);
            configureColumns(grid);

            grid.addSearchField();

            // May return null; only non-null lists are iterated. Each tuple holds a button and the
            // condition passed with it to addHeaderComponent.
            final List<Tuple<MButton, DefinedConditions>> headerComponents = getHeaderComponents(grid);

            if (nonNull(headerComponents)) {
                for (Tuple<MButton, DefinedConditions> headerComponent : headerComponents) {
                    grid.addHeaderComponent(headerComponent.getX(), headerComponent.getY());
                }
            }

            // The default sort shows the newest jobs first. It relies on each subclass defining a
            // column whose id is CREATE_TIME in configureColumns, which runs earlier in this
            // method.
            grid.withSort(CREATE_TIME, SortDirection.DESCENDING);
            // Fixed 200 pixel body height, so each grid takes the same space on the tab.
            grid.setBodyHeight(200, Sizeable.Unit.PIXELS);

            add(grid);
        }

        /**
         * Caption placed above the grid.
         */
        abstract String getTitle();

        /**
         * Called once per build, after the title is set; it adds the columns and their ids and
         * sort properties.
         */
        abstract void configureColumns(GridWidget<T> gridWidget);

        /**
         * Returns null for no header controls.
         */
        abstract List<Tuple<MButton, DefinedConditions>> getHeaderComponents(GridWidget<T> gridWidget);

        /**
         * Returns one page of entities matching the search text; subclasses choose which of group
         * and account to use.
         */
        abstract List<T> pageHistoryJobs(
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                String searchText,
                @NonNull Pageable pageable
        );

        /**
         * Must count the same rows that pageHistoryJobs pages through, so the grid's size matches
         * its data.
         */
        abstract int countHistoryJobs(
                @NonNull GroupEntity group,
                @NonNull SystemAccountEntity account,
                String searchText
        );

        /**
         * Reloads rows only when a change was flagged, then clears the flag, so a second refresh
         * with no new event does nothing. Events that arrive in between only set the flag; they do
         * not reload by themselves.
         */
        @Override
        public void refresh() {
            if (changeDetected) {
                grid.refreshRows();
                changeDetected = false;
            }
        }
    }

    /**
     * Common base of every tab and grid widget. Its Refreshable interface is what the tab change
     * listener looks for before refreshing a selected tab.
     */
    private static abstract class AbstractHistoryJobWidget extends AbstractWidget implements Refreshable {

        private static final long serialVersionUID = -2354391678115789654L;

        AbstractHistoryJobWidget(@NonNull Role role) {
            super(role);
        }
    }

    /**
     * Closable, resizable, centered window that shows one history job: its time as a heading, then
     * a name line, an executor line and the result text. Subclasses supply the title, name and
     * executor parts.
     */
    private static abstract class AbstractHistoryInfoWindow<T extends AbstractHistoryJob> extends FWindow {

        private static final long serialVersionUID = -1602979226951303035L;

        /**
         * A single container reused across show calls and cleared at the start of each one.
         */
        private final MVerticalLayout contentContainer = new MVerticalLayout();

        /**
         * Private, but the nested subclasses in the same top-level class can still call it.
         */
        private AbstractHistoryInfoWindow() {
            center();

            setClosable(true);
            setResizable(true);

            setContent(contentContainer);

            contentContainer.setMargin(true);

            withStyleName("push-history-window");
        }

        /**
         * Sets the caption again and clears the container on each call, so showing a job again
         * does not duplicate its lines. The parts are added in a fixed order: time, name,
         * executor, result.
         */
        public void show(@NonNull T job) {
            withCaptionAsOneLine(getTitle());

            contentContainer.removeAllComponents();

            addJobTime(contentContainer, job);
            addJobName(contentContainer, job);
            addExecutorInfo(contentContainer, job);
            addResult(contentContainer, job);

            // Opens the window in the UI bound to the current thread.
            UiUtils.showWindow(this, UI.getCurrent());
        }

        abstract String getTitle();

        private void addJobTime(@NonNull MVerticalLayout contentContainer, @NonNull T job) {
            // createTime is in seconds and is multiplied by 1000L for Date, the same conversion as
            // the grid columns use, e.g. 60 becomes 60000 ms.
            final SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
            final String date = sdf.format(new Date(job.getCreateTime() * 1000L));

            contentContainer.add(new H3(date));
        }

        abstract void addJobName(@NonNull MVerticalLayout contentContainer, @NonNull T job);

        abstract void addExecutorInfo(@NonNull MVerticalLayout contentContainer, @NonNull T job);

        private void addResult(@NonNull MVerticalLayout contentContainer, @NonNull T job) {
            // The job's result text goes in a Span with 16 pixel margins above and below.
            contentContainer.add(new Span(job.getResult()).withCss("margin-top:16px; margin-bottom:16px"));
        }
    }

    /**
     * Info window for one network scan job.
     */
    private static class ScanHistoryWindow extends AbstractHistoryInfoWindow<ScanHistoryJob> {

        private static final long serialVersionUID = -5816993165351728076L;

        private ScanHistoryWindow() {
        }

        @Override
        String getTitle() {
            return "Network Scan result";
        }

        @Override
        void addJobName(@NonNull MVerticalLayout contentContainer, @NonNull ScanHistoryJob job) {
            // BooleanUtils.isTrue treats a null canceled flag as false, so only an explicit true
            // gives "canceled". A job named "Nightly" that was canceled shows: Scan "Nightly"
            // canceled.
            final String name = String.format("Scan \"%s\" %s", job.getName(), BooleanUtils.isTrue(job.getCanceled()) ? "canceled" : "result");

            contentContainer.add(new Label(name));
        }

        @Override
        void addExecutorInfo(@NonNull MVerticalLayout contentContainer, @NonNull ScanHistoryJob job) {
            // A null executor is shown as "Unknown"; otherwise its pretty string is used.
            String scanExecutor = job.getExecutor() == null ? "Unknown" : job.getExecutor().getExecutorAsPrettyString();

            contentContainer.add(new MLabel("Scan executed by: " + scanExecutor));
        }
    }

    /**
     * Info window for one config push job, with the same layout as the scan window.
     */
    private static class PushHistoryWindow extends AbstractHistoryInfoWindow<PushHistoryJob> {

        private static final long serialVersionUID = -2309823213671368744L;

        private PushHistoryWindow() {
        }

        @Override
        String getTitle() {
            return "Config Push result";
        }

        @Override
        void addJobName(@NonNull MVerticalLayout contentContainer, @NonNull PushHistoryJob job) {
            // Null or false for canceled yields "result", e.g. Config push "Nightly" result.
            final String name = String.format("Config push \"%s\" %s", job.getName(), BooleanUtils.isTrue(job.getCanceled()) ? "canceled" : "result");

            contentContainer.add(new Label(name));
        }

        @Override
        void addExecutorInfo(@NonNull MVerticalLayout contentContainer, @NonNull PushHistoryJob job) {
            // Falls back to "Unknown" when the push has no executor.
            final String pushExecutor = job.getExecutor() == null ? "Unknown" : job.getExecutor().getExecutorAsPrettyString();

            contentContainer.add(new MLabel("Push executed by: " + pushExecutor));
        }
    }
}
