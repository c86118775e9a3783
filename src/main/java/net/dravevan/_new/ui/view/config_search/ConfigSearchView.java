/*
 * Builds a configuration-search screen: the user enters a plain or regular-expression term,
 * chooses which devices and which backup versions to search, and browses the matching backups page
 * by page. Three config widgets each add their part to a BackupSearchRequest builder. The request
 * goes asynchronously through the backup endpoint, and ResultViewWidget renders the response as
 * collapsible panels whose StackContent highlights the matches. A shared RequestWrapper field
 * marks the latest request, so responses for replaced or cancelled searches are dropped. Each
 * config widget keeps a live binder bean and a snapshot written at search time; export and send
 * stay enabled only while the two agree, and both reuse the last issued request.
 */
package net.dravevan._new.ui.view.config_search;

import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.data.validator.DateTimeRangeValidator;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.event.ShortcutListener;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.ExternalResource;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Page;
import com.vaadin.server.Setter;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Registration;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.datefield.DateTimeResolution;
import com.vaadin.spring.annotation.SpringView;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ProgressBar;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.component.export.BackupExportRequest;
import net.dravevan._new.application.backup.use_case.command.SearchExportOptions;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupEndpoint;
import net.dravevan._new.application.backup.adapter.web.vaadin.backup.BackupSearchExportDto;
import net.dravevan._new.application.backup.use_case.backup.backup_search.BackupSearchCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search_download.BackupSearchDownloadCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_search_send.BackupSearchSendCommand;
import net.dravevan._new.application.tag.use_case.event.AccountTagsChangedEvent;
import net.dravevan._new.application.tag.use_case.event.TagRemovedEvent;
import net.dravevan._new.ui.AbstractApplicationView;
import net.dravevan._new.ui.utils.BackupCaptionResolver;
import net.dravevan._new.ui.view.backup.ShowLargeBackupPopup;
import net.dravevan.business.diff.vaadin.SearchContext;
import net.dravevan.business.diff.vaadin.SearchResult;
import net.dravevan.business.diff.vaadin.VaadinDiffRenderer;
import net.dravevan.DocumentationProperties;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.components.html.br.Br;
import net.dravevan.common.ui.components.html.h3.H3;
import net.dravevan.common.ui.components.html.span.Span;
import net.dravevan.common.ui.event.EventListener;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.common.ui.validator.ObjectValueNonNullValidator;
import net.dravevan.common.ui.widget.ConfirmDialogPopupV3;
import net.dravevan.common.ui.widget.FIntegerField;
import net.dravevan.common.ui.widget.SeparatorHorizontal;
import net.dravevan.common.ui.widget.SeparatorVertical;
import net.dravevan.common.utils.TimeUtils;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.repository.backup.Paginator;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchRequest;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.repository.tag.TagFilter;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.dto.NotificationSenderTarget;
import net.dravevan.service.pub.vaadin.VaadinBackupService;
import net.dravevan.service.tag.event.TagCreatedEvent;
import net.dravevan.ui.UIProperties;
import net.dravevan.ui.widget.PaginatorWidget;
import net.dravevan.ui.widget.notification.NotificationSendResultRepresentation;
import net.dravevan.ui.widget.tag.TagComboBox;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.util.CollectionUtils;
import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.addons.stackpanel.StackPanel;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.IntegerField;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.fields.MTextField;
import org.vaadin.viritin.label.MLabel;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MHorizontalLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

import software.pritanor.dravevan.common.aaa.spi.data.Role;

@SuppressWarnings("serial")
@SpringView(name = ConfigSearchView.VIEW)
public class ConfigSearchView extends AbstractApplicationView {

    private static final Logger log = LoggerFactory.getLogger(ConfigSearchView.class);

    private static final long serialVersionUID = -2133509192545599253L;

    public static final String VIEW = "config/search";

    /**
     * SimpleDateFormat is not thread-safe, and this instance is static, so every view instance and
     * session shares it. formatDate therefore serialises each use through the lock on SDF. The
     * pattern is fixed to US English whatever the browser locale is, unlike the date pickers,
     * which follow the browser locale.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.US);

    private static String formatDate(final Date date) {
        synchronized (SDF) {
            return SDF.format(date);
        }
    }

    /**
     * vaadinBackupService supplies the initial data read in buildUi, and backupEndpoint runs the
     * searches. The two properties objects supply the syntax help link, the page size and the
     * default number of context lines used when a request is built.
     */
    private final VaadinBackupService vaadinBackupService;
    private final BackupEndpoint backupEndpoint;
    private final DocumentationProperties documentationProperties;
    private final UIProperties uiProperties;

    /**
     * These are replaced on every buildUi call, so the handlers defined in the inner classes
     * always reach the widgets of the tree that is currently shown.
     */
    private SearchConfigWidget searchConfigWidget;
    private DeviceFilterConfigWidget deviceFilterConfigWidget;
    private BackupFilterConfigWidget backupFilterConfigWidget;
    private ResultViewWidget resultViewWidget;
    /**
     * Marks the latest search. doSearch replaces it, and cancelSearch sets it to null. Async
     * callbacks compare their own wrapper with it by reference to decide whether their result
     * still applies. Export and send read the request to reuse from here, so they follow the most
     * recent search or page change.
     */
    private RequestWrapper currentRequestWrapper;
    /**
     * Both fields are assigned inside SearchConfigWidget's constructor, not in this class, so
     * triggerSearch and registerSearchShortcutListener depend on that widget having been built
     * first.
     */
    private MButton searchButton;
    private MTextField searchTextField;

    /**
     * Single slot for the Enter-key shortcut. It holds either the search button's registration or
     * the apply button of a result panel. Both register methods remove the old registration before
     * adding theirs, so only one Enter handler from these methods is active at a time.
     */
    private Registration enterShortcutRegistration;
    /**
     * Receives triggerDownloadBackupSearch as its callback, so confirming the export window starts
     * a download built from the current request.
     */
    private ExportBackupSearchWindow exportBackupSearchWindow;

    @Override
    public String getViewName() {
        return VIEW;
    }

    @Override
    public void enter(ViewChangeListener.ViewChangeEvent event) {
        super.enter(event);

        buildUi(getRole());
    }

    /**
     * Only called from doSearch's callback after the wrapper check has passed. A regex error wins
     * over an empty result, and a page change only swaps the panel area, while a new search
     * rebuilds the paginators and buttons. Every branch re-enables the config widgets that
     * newSearch and changePage disabled.
     */
    private void handleSearchResult(final BackupSearchResult result) {
        if (result.hasError()) {
            resultViewWidget.showRegexSyntaxError(result.getErrorMessage());
        } else if (result.isEmpty()) {
            resultViewWidget.showNoMatchResultMessage();
        } else if (currentRequestWrapper.isPageRequest()) {
            resultViewWidget.showResultPage(currentRequestWrapper.getRequest(), result);
        } else {
            resultViewWidget.showNewSearchResult(currentRequestWrapper.getRequest(), result);
        }

        setEnabled(true);
    }

    @Override
    protected void buildUi(final Role role) {
        // Clears any tree from an earlier enter call before new widgets are created and added.
        removeAllComponents();

        // The initial timestamp from this data seeds the default since-date of the date-range
        // filter. When it is null, the widget falls back to the start of the current year.
        final ConfigSearchInitDataDto initialData = vaadinBackupService.getConfigSearchInitialData(getUser().copy());

        this.searchConfigWidget = new SearchConfigWidget();
        this.deviceFilterConfigWidget = new DeviceFilterConfigWidget();
        this.backupFilterConfigWidget = new BackupFilterConfigWidget(initialData.getInitialTimestamp());
        this.resultViewWidget = new ResultViewWidget();
        // The window calls back with the chosen export options. triggerDownloadBackupSearch then
        // builds the export from the request stored in currentRequestWrapper.
        this.exportBackupSearchWindow = new ExportBackupSearchWindow(this::triggerDownloadBackupSearch);

        // The three config widgets sit side by side, each in a wrapper with right padding. Their
        // order here is the order in which they are shown.
        add(new MCssLayout() // Controls wrapper
                .withFullWidth()

                .add(new MCssLayout() // Controls
                        .withStyleName("padding-right", "l")

                        .add(searchConfigWidget))

                .add(new MCssLayout()
                        .withStyleName("padding-right", "l")

                        .add(deviceFilterConfigWidget))

                .add(new MCssLayout()
                        .withStyleName("padding-right", "l")

                        .add(backupFilterConfigWidget)
                ));

        // A full-width horizontal separator divides the controls from the result area below it.
        add(new MCssLayout()
                        .withFullWidth()
                        .withStyleName("padding-left", "padding-right", "m")

                        .add(new SeparatorHorizontal()
                                .withFullWidth()
                        ),

                Alignment.MIDDLE_CENTER
        );

        add(resultViewWidget);

    }

    /**
     * Disable controls
     *
     * @param enabled use {@code true} value to enable controls
     */
    public void setEnabled(boolean enabled) {
        searchConfigWidget.setEnabled(enabled);
        deviceFilterConfigWidget.setEnabled(enabled);
        backupFilterConfigWidget.setEnabled(enabled);
    }

    /**
     * Runs from the search button and the Enter shortcut. The checks run in order and stop at the
     * first failure. An empty term does nothing. Tag mode without a selected tag flags the combo
     * box. An invalid date range returns quietly, because validation already marks the date
     * fields.
     */
    private void triggerSearch() {
        if (searchTextField.isEmpty()) {
            return;
        }

        if (!deviceFilterConfigWidget.isValid()) {
            deviceFilterConfigWidget.setTagNameComboBoxError(true);
            return;
        }

        if (!backupFilterConfigWidget.isValid()) {
            return;
        }

        newSearch();
    }

    /**
     * Same guards as triggerSearch, but on success it opens the export window instead of
     * searching. On any validation failure the tag combo box is flagged.
     */
    private void triggerExport() {
        if (searchTextField.isEmpty()) {
            return;
        }

        if (deviceFilterConfigWidget.isValid() && backupFilterConfigWidget.isValid()) {
            exportBackupSearchWindow.show();
        } else {
            deviceFilterConfigWidget.setTagNameComboBoxError(true);
        }
    }

    private void triggerSendBackupSearch(final List<NotificationSenderTarget> senderTargets, final SearchExportOptions searchExportOptions) {
        // Uses the request of the last search, not the current widget values. The send button that
        // leads here is disabled while the widgets differ from the snapshot taken at search time.
        final BackupSearchRequest searchRequest = currentRequestWrapper.getRequest();

        // Only the search specification, filters and account are copied. The page settings of the
        // shown page are left out of the export request.
        final BackupExportRequest exportRequest = BackupExportRequest.builder()
                .searchSpecification(searchRequest.getSearchSpecification())
                .deviceFilter(searchRequest.getDeviceFilter())
                .backupFilter(searchRequest.getBackupFilter())
                .accountIdentity(searchRequest.getAccountIdentity())
                .build();

        ListenableFuture<NotificationSendResult> future = getDravevanApi().getBackupEndpoint().sendBackupSearch(
                BackupSearchSendCommand.builder()
                        .backupExportRequest(exportRequest)
                        .senderTargets(senderTargets)
                        .searchExportOptions(searchExportOptions)
                        .build(),
                getUser().copy());

        // The future may complete off the UI request thread, so both callbacks go through
        // UiUtils.accessUi before they touch components or show notifications.
        future.addCallback(
                result -> UiUtils.accessUi(getUI(), () -> UiUtils.showSanitizedNotification("Config search send result", NotificationSendResultRepresentation.toHtml(result), Notification.Type.ASSISTIVE_NOTIFICATION)),
                ex -> UiUtils.accessUi(getUI(), () -> showErrorNotification("Couldn't execute send Config search"))
        );
    }

    private void newSearch() {
        // The config widgets are disabled until handleSearchResult or cancelSearch enables them
        // again, so the parameters cannot change while the request is running.
        setEnabled(false);
        resultViewWidget.showSearchingProgressBar();

        // A new search always starts at page index 0, with the configured page size narrowed from
        // long to int. Each widget then adds its part and records its own snapshot, which
        // shouldEnableControls compares against later.
        final BackupSearchRequest.BackupSearchRequestBuilder requestBuilder = BackupSearchRequest.builder()
                .pageable(PageRequest.of(0, (int) uiProperties.getConfigSearch().getPageSize()))
                .accountIdentity(Identity.of(getAccount().getId()));
        searchConfigWidget.addSearchParameters(requestBuilder);
        deviceFilterConfigWidget.addSearchParameters(requestBuilder);
        backupFilterConfigWidget.addSearchParameters(requestBuilder);
        BackupSearchRequest request = requestBuilder.build();

        doSearch(request);
    }

    /**
     * Mirrors triggerSendBackupSearch. It rebuilds an export request from the last search request
     * and passes the export options chosen in the window.
     */
    private void triggerDownloadBackupSearch(final SearchExportOptions searchExportOptions) {
        final BackupSearchRequest searchRequest = currentRequestWrapper.getRequest();

        final BackupExportRequest exportRequest = BackupExportRequest.builder()
                .searchSpecification(searchRequest.getSearchSpecification())
                .deviceFilter(searchRequest.getDeviceFilter())
                .backupFilter(searchRequest.getBackupFilter())
                .accountIdentity(searchRequest.getAccountIdentity())
                .build();


        ListenableFuture<BackupSearchExportDto> future = getDravevanApi().getBackupEndpoint().downloadBackupSearch(
                BackupSearchDownloadCommand.builder()
                        .backupExportRequest(exportRequest)
                        .searchExportOptions(searchExportOptions)
                        .build(), getUser().copy());

        // On success the export data is handed to the window, which then offers the download. On
        // failure the user gets the shared warning notification.
        future.addCallback(
                result -> UiUtils.accessUi(getUI(), () -> exportBackupSearchWindow.enableDownload(result.getExportData())),
                ex -> UiUtils.accessUi(getUI(), () -> showErrorNotification("Couldn't execute export Config search"))
        );
    }

    /**
     * Reuses the stored search specification and filters with a new pageable taken from the
     * paginator. The account identity is read again from the current account. For example, page
     * index 2 with size 20 requests items 40 to 59.
     */
    private void changePage(Paginator paginator) {
        setEnabled(false);
        // Uses the embedded progress bar, which replaces only the panel area and keeps the
        // paginators and buttons in place.
        resultViewWidget.showEmbeddedSearchingProgressBar();

        BackupSearchRequest currentRequest = currentRequestWrapper.getRequest();

        BackupSearchRequest newRequest = BackupSearchRequest.builder()
                .searchSpecification(currentRequest.getSearchSpecification())
                .backupFilter(currentRequest.getBackupFilter())
                .deviceFilter(currentRequest.getDeviceFilter())
                .pageable(PageRequest.of((int) paginator.getCurrentPageIndex(), (int) paginator.getPageSize()))
                .accountIdentity(Identity.of(getAccount().getId()))
                .build();

        doSearch(newRequest);
        // Flags the wrapper that doSearch has just installed, so handleSearchResult renders only
        // the new page instead of rebuilding the whole result view.
        currentRequestWrapper.setPageRequest(true);
    }

    private void doSearch(final BackupSearchRequest searchRequest) {
        // A fresh wrapper is made for each call, and the callbacks capture it. A later search or a
        // cancel replaces the shared field, and the identity check then drops this call's
        // response.
        RequestWrapper wrapper = new RequestWrapper(searchRequest);
        currentRequestWrapper = wrapper;

        ListenableFuture<BackupSearchResult> future = backupEndpoint.search(
                BackupSearchCommand.builder()
                        .backupSearchRequest(searchRequest)
                        .build(),
                getUser().copy());

        future.addCallback(
                result -> UiUtils.accessUi(getUI(), () -> {
                    // The identity check drops results that belong to a search the user has
                    // replaced or cancelled. Export and send are re-enabled because the fresh
                    // results match the snapshot that was just taken.
                    if (wrapper == currentRequestWrapper) {
                        this.handleSearchResult(result);
                        resultViewWidget.enableControls(true);
                    }
                }),
                ex -> failedSearch(wrapper, ex));
    }

    /**
     * The error is always logged. The notification and reset happen only for the current request,
     * so a failure from a superseded search does not disturb the search that replaced it.
     */
    private void failedSearch(RequestWrapper wrapper, Throwable ex) {
        UiUtils.accessUi(getUI(), () -> {
            log.error("UI access error while executing backup search", ex);

            //Display error message just if current request was/is executing
            if (wrapper == currentRequestWrapper) {
                cancelSearch();
                showErrorNotification("Couldn't execute search");
            }
        });
    }

    /**
     * Clearing the wrapper makes every pending callback fail its identity check, so their
     * responses are ignored. The progress bar's cancel button calls this, as does failedSearch.
     */
    private void cancelSearch() {
        this.currentRequestWrapper = null;
        this.setEnabled(true);
        this.resultViewWidget.clear();
    }

    /**
     * Called when the search widget is built and whenever the context-lines field of a result
     * panel loses focus. It hands Enter back to the search button after the apply shortcut held
     * it.
     */
    private void registerSearchShortcutListener() {
        if (Objects.nonNull(this.enterShortcutRegistration)) {
            this.enterShortcutRegistration.remove();
        }

        this.enterShortcutRegistration = searchButton.addShortcutListener(new ShortcutListener("searchAction", KeyCode.ENTER, null) {

            private static final long serialVersionUID = 1971059126886437207L;

            @Override
            public void handleAction(Object sender, Object target) {
                triggerSearch();
            }
        });
    }

    /**
     * Export and send are allowed only while none of the three widgets differs from the snapshot
     * it recorded at the last search. Every binder value-change listener re-evaluates this.
     */
    private boolean shouldEnableControls() {
        return !searchConfigWidget.isSearchConfigModified()
                && !deviceFilterConfigWidget.isDeviceFilterConfigModified()
                && !backupFilterConfigWidget.isBackupFilterConfigModified();
    }

    /**
     * Builds the message from text elements and shows it as a sanitized warning. The middle text
     * names the action that failed.
     */
    private void showErrorNotification(final @NonNull String middleText) {
        UiUtils.showSanitizedNotification("Warning",
                new DivElement()
                        .withContent(TextElement.of("Something went wrong :( "))
                        .withContent(new LineBreakElement())
                        .withContent(TextElement.of(middleText))
                        .withContent(new LineBreakElement())
                        .withContent(TextElement.of("Please check the log file for more details")),
                Notification.Type.WARNING_MESSAGE);
    }

    /**
     * Dependencies are passed in when the Spring view is created. The UI itself is built later, in
     * enter.
     */
    public ConfigSearchView(final VaadinBackupService vaadinBackupService,
                            final BackupEndpoint backupEndpoint,
                            final DocumentationProperties documentationProperties,
                            final UIProperties uiProperties) {
        this.vaadinBackupService = vaadinBackupService;
        this.backupEndpoint = backupEndpoint;
        this.documentationProperties = documentationProperties;
        this.uiProperties = uiProperties;
    }

    /**
     * Body of one backup's result panel. It searches the backup content through VaadinDiffRenderer
     * and shows the rendered HTML table. Non-inverted searches also get a header with a
     * show-all-lines switch and a context-line count. The result is cached in searchResult and
     * recomputed only when the search context changes. The surrounding panel calls showContent
     * when it opens and clear when it closes.
     */
    private class StackContent extends MVerticalLayout {

        private static final long serialVersionUID = 8091799913110317027L;

        private final SearchBackupCandidate backupCandidate;
        private final BackupSearchRequest request;

        private MCheckBox showAllLinesCheckBox;
        private IntegerField contextSizeIntegerField;
        private MButton applyButton;
        private MCssLayout headerLayout;
        private ShowLargeBackupPopup showLargeBackupPopup;
        private MVerticalLayout configurationFromLayout;
        /**
         * Null until the first doSearchInBackup call. Later calls replace it only when the
         * requested search context differs from the one it holds.
         */
        private SearchResult searchResult;
        /**
         * True in single-backup (latest) mode. It adds a "Config from" label to the header,
         * because those panels are captioned by device, not by backup time.
         */
        private final boolean showBackupInfo;

        /**
         * No bean is ever set on this binder. Only its validate() result is used, to gate the
         * apply button and the Enter shortcut.
         */
        private final BeanValidationBinder<SearchContext> contextLinesBinder =
                new BeanValidationBinder<>(SearchContext.class);

        private StackContent(final SearchBackupCandidate backupCandidate, final BackupSearchRequest request, final boolean showBackupInfo) {
            this.backupCandidate = backupCandidate;
            this.request = request;
            this.showBackupInfo = showBackupInfo;

            withMargin(false)
                    .withStyleName("padding-top", "padding-left", "padding-right", "s");

            // Inverted searches get no header controls. In that case showAllLinesCheckBox,
            // contextSizeIntegerField and applyButton stay null, and doSearchInBackup checks the
            // invert flag before it reads the checkbox.
            if (!request.getSearchSpecification().isInvertSearch()) {
                this.showLargeBackupPopup = new ShowLargeBackupPopup();

                // Continues the flow that showAllLinesCheckBoxOnValueChange starts for backups
                // over 100,000 lines. It renders with the current context only after the user
                // confirms.
                this.showLargeBackupPopup.setShowListener(() -> {
                    doSearchInBackup();
                    showBackupSearchResult();
                });

                // Unchecking the box fires its listener again with false. The context field is
                // then re-enabled, and the content is re-rendered with the typed context if that
                // value validates.
                this.showLargeBackupPopup.setCancelListener(() -> {
                    this.showAllLinesCheckBox.setValue(false);
                });

                this.contextSizeIntegerField = new FIntegerField("")
                        .withWidth(5, Sizeable.Unit.EM);
                this.contextSizeIntegerField.addStyleName("inline-label");
                // Starts from the context size carried in the request's search specification,
                // which newSearch takes from the configured default.
                this.contextSizeIntegerField.setValue(request.getSearchSpecification().getContextLinesSize());
                // While the field has focus, Enter applies the context size instead of starting a
                // new search. On blur, the search shortcut is registered again.
                this.contextSizeIntegerField.withFocusListener((FieldEvents.FocusListener & Serializable) e -> registerApplyShortcutListener());
                this.contextSizeIntegerField.withBlurListener((FieldEvents.BlurListener & Serializable) e -> registerSearchShortcutListener());
                // The apply button is enabled only while the typed value passes the binding's
                // rules, so an invalid value cannot be applied.
                this.contextSizeIntegerField.withValueChangeListener((HasValue.ValueChangeListener<Integer> & Serializable) event -> applyButton.setEnabled(contextLinesBinder.validate().isOk()));

                // The value is required, non-null and at least 0. For example, -1 or an empty
                // field fails validation, while 0 shows matching lines with no surrounding
                // context.
                final Binder.Binding<SearchContext, Integer> contextLinesBinding = contextLinesBinder.forField(this.contextSizeIntegerField)
                        .asRequired("Context lines required")
                        .withValidator(new ObjectValueNonNullValidator<>("Context lines invalid"))
                        .withValidator(new IntegerRangeValidator("Context lines should be at least 0", 0, Integer.MAX_VALUE))
                        .bind((ValueProvider<SearchContext, Integer> & Serializable) SearchContext::getContextSize,
                              (Setter<SearchContext, Integer> & Serializable) (context, lines) -> context.setContextSize(lines));

                headerLayout = (MCssLayout) new MCssLayout()
                        .withFullWidth()
                        .withHeight("53px")
                        .add(new MHorizontalLayout()
                                            .withFullHeight()
                                            .withUndefinedWidth()

                                            .add(new MCssLayout()
                                                         .add(showLargeBackupPopup)
                                                         .add(showAllLinesCheckBox = (MCheckBox) new MCheckBox("Show all lines")
                                                                 .withValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
                                                                     // While all lines are shown, the typed count is
                                                                     // ignored, so the required rule is turned off to
                                                                     // keep an empty field from failing validation.
                                                                     contextLinesBinding.setAsRequiredEnabled(!event.getValue());
                                                                     showAllLinesCheckBoxOnValueChange(event);
                                                                 })),

                                                 Alignment.MIDDLE_LEFT)

                                            .add(new SeparatorVertical(), Alignment.MIDDLE_LEFT)

                                            .add(new MCssLayout()
                                                    .add(new MLabel("Context lines")
                                                            .withStyleName("inline-label"))
                                                    .add(new MCssLayout()
                                                                 .withWidth("118px")
                                                                 .add(contextSizeIntegerField)
                                                                 .withStyleName("text-right")),

                                                 Alignment.MIDDLE_LEFT)

                                            .add(applyButton = (MButton) new MButton()
                                                         .withCaption("Apply")
                                                         .withListener(((Button.ClickListener & Serializable) event -> {
                                                             // Validates again at click time and renders only on
                                                             // success, which also brings the button's enabled
                                                             // state up to date.
                                                             applyButton.setEnabled(contextLinesBinder.validate().isOk());
                                                             if (contextLinesBinder.validate().isOk()) {
                                                                 showContent();
                                                             }
                                                         })),

                                                 Alignment.MIDDLE_LEFT)
                        );

                add(headerLayout);
            }

            // Single-backup panels need the header even for inverted searches, so an empty header
            // is created here when none exists yet.
            if(showBackupInfo) {
                if(Objects.isNull(headerLayout)) {
                    headerLayout = (MCssLayout) new MCssLayout()
                            .withHeight("53px")
                            .withFullWidth();

                    add(headerLayout);
                }

                // Uses the backup's valid-until time when it is set, and its creation time
                // otherwise. Both are epoch seconds, multiplied by 1000 for Date. For example,
                // 1_000 seconds becomes Date(1_000_000).
                this.headerLayout.add(this.configurationFromLayout = new MVerticalLayout()
                                                 .withMargin(false)
                                                 .withFullHeight()
                                                 .withUndefinedWidth()
                                                 .withStyleName("to-right")

                                                 .add(new MLabel()
                                                         .withUndefinedWidth()
                                                         .withContent("Config from " + ConfigSearchView.formatDate(new Date(
                                                                 (Objects.nonNull(backupCandidate.getBackupValidUntil())
                                                                         ? backupCandidate.getBackupValidUntil()
                                                                         : backupCandidate.getBackupCreateTime()) * 1000))),

                                                         Alignment.MIDDLE_CENTER));
            }
        }

        /**
         * removeAllComponents also drops the header, so every re-render restores it here.
         * configurationFromLayout is added back too, because the confirmation flow may have moved
         * it directly under this layout, and a Vaadin component can have only one parent.
         */
        private void addHeaderLayout() {
            if (Objects.nonNull(headerLayout)) {
                add(headerLayout);

                if (showBackupInfo) {
                    headerLayout.add(configurationFromLayout);
                }
            }
        }

        /**
         * Counts all backup lines when everything is rendered, which covers inverted searches and
         * show-all, and counts only the matching lines otherwise. For example, 150,000 rendered
         * lines leads to the confirmation, while 90,000 renders straight away.
         */
        public void showContent() {
            doSearchInBackup();
            final SearchContext searchContext = searchResult.getSearchContext();

            final long length =
                    searchContext.isInvertSearch() || searchContext.renderAllRows()
                            ? searchResult.getBackupsLinesCount()
                            : searchResult.getSearchResultLinesCount();

            if (length > 100_000) {
                showTooManyLinesConfirmation();
            } else {
                showBackupSearchResult();
            }
        }

        /**
         * Keeps the header so the user can still change the context or untick show-all instead of
         * confirming the large render.
         */
        private void showTooManyLinesConfirmation() {
            removeAllComponents();

            addHeaderLayout();

            add(new MVerticalLayout()
                        .withFullWidth()
                        .withSpacing(false)
                        .withMargin(false)
                        .add(new MCssLayout(new H3("Show large backup?")), Alignment.MIDDLE_CENTER)
                        .add(new MCssLayout(new Span("This backup has more than 100000 lines. Rendering very large backups like this can freeze your browser.")),
                             Alignment.MIDDLE_CENTER)
                        .add(new MHorizontalLayout()
                                     .withMargin(new MarginInfo(true, false, true, false))
                                     .add(new MButton("Show")
                                            .withListener(((Button.ClickListener & Serializable) event -> {
                                                // Confirming clears the prompt. In single-backup
                                                // mode the "Config from" label is placed directly
                                                // under the content, without the rest of the header,
                                                // and then the table is rendered.
                                                removeAllComponents();
                                                if (this.showBackupInfo) {
                                                    this.add(this.configurationFromLayout, Alignment.MIDDLE_CENTER);
                                                }
                                                showBackupSearchResult();
                                            }))),

                                Alignment.MIDDLE_CENTER)
            );
        }

        /**
         * The renderer's table is an HTML string, so the label uses HTML content mode to display
         * it as markup.
         */
        private void showBackupSearchResult() {
            removeAllComponents();
            addHeaderLayout();
            add(new MLabel().withFullWidth()
                        .withContentMode(ContentMode.HTML)
                        .withContent(searchResult.getTable()),
                    Alignment.MIDDLE_CENTER);
        }

        /**
         * A context size of -1 is used whenever all lines are rendered, either for inverted
         * searches or when show-all is checked. Otherwise the typed value is used. The invert
         * check comes first, so the null checkbox of inverted searches is never read.
         */
        private void doSearchInBackup() {

            final int contextSize = this.request.getSearchSpecification().isInvertSearch() || this.showAllLinesCheckBox.getValue()
                    ? -1
                    : this.contextSizeIntegerField.getValue();

            final SearchContext searchContext = SearchContext.builder()
                    .contextSize(contextSize)
                    .term(this.request.getSearchSpecification().getSearchTerm())
                    .searchByRegex(this.request.getSearchSpecification().isRegexSearch())
                    .isInvertSearch(this.request.getSearchSpecification().isInvertSearch())
                    .build();

            // The costly render runs only when nothing is cached yet or the context differs,
            // compared with SearchContext's equals. Toggling show-all on and back off therefore
            // renders twice: once with -1 and once with the typed size.
            if (!Objects.nonNull(searchResult) || !Objects.equals(searchResult.getSearchContext(), searchContext)) {
                // The stored content is raw bytes and is decoded as UTF-8 before it is searched.
                searchResult = VaadinDiffRenderer.searchInBackup(new String(this.backupCandidate.getContent(), StandardCharsets.UTF_8), searchContext);
            }
        }

        /**
         * Drops the rendered table but keeps the header, so a closed panel holds no large HTML
         * while its controls stay in place.
         */
        public void clear() {
            this.removeAllComponents();

            if (Objects.nonNull(headerLayout)) {
                this.add(headerLayout);
            }
        }

        /**
         * Register shortcut listener, when focus into {@link #contextSizeIntegerField}.<br>
         * Shortcut listener waiting on <b>enter</b> button.
         * When pressing enter has been called {@link ConfigSearchView.StackContent#showContent()}
         */
        private void registerApplyShortcutListener() {
            // Removes the shared search shortcut before adding the apply shortcut, so Enter
            // triggers only one action. This relies on the search registration existing, which the
            // search widget's constructor ensures.
            ConfigSearchView.this.enterShortcutRegistration.remove();

            enterShortcutRegistration = applyButton.addShortcutListener(new ShortcutListener("contextLinesAction", KeyCode.ENTER, null) {

                private static final long serialVersionUID = 4083953451089416419L;

                @Override
                public void handleAction(Object sender, Object target) {
                    if (contextLinesBinder.validate().isOk()) {
                        showContent();
                    }
                }
            });
        }

        /**
         * Reads the backup line count from the cached searchResult, which the showContent run when
         * the panel opened has already filled.
         */
        private void showAllLinesCheckBoxOnValueChange(final HasValue.ValueChangeEvent<Boolean> event) {
            final int length = this.searchResult.getBackupsLinesCount();

            final boolean showAllLines = event.getValue();
            this.applyButton.setEnabled(!showAllLines);
            this.contextSizeIntegerField.setEnabled(!showAllLines);

            // When show-all is turned on, an empty or negative context is replaced with 2, so the
            // field holds a valid value once it is re-enabled.
            if(showAllLines && (Objects.isNull(this.contextSizeIntegerField.getValue()) || this.contextSizeIntegerField.getValue() < 0)) {
                this.contextSizeIntegerField.setValue(2);
            }

            // A large backup in show-all mode goes through the popup, whose Show and Cancel
            // listeners continue the flow. Otherwise the content is re-rendered right away,
            // provided the context value validates.
            if (showAllLines && length > 100_000) {
                showLargeBackupPopup.open();
            } else if(contextLinesBinder.validate().isOk()) {
                showContent();
            }
        }
    }

    /**
     * A stack panel that renders its StackContent when it opens and clears it when it closes, so
     * only expanded backups hold a rendered table.
     */
    private static class ExtendedStackPanel extends StackPanel {

        private static final long serialVersionUID = -4645124460762290367L;

        private final StackContent stackContent;

        public ExtendedStackPanel(Panel contentContainer, StackContent content) {
            super(contentContainer);

            this.stackContent = content;

            setToggleDownIcon(VaadinIcons.ANGLE_DOWN);
            setToggleUpIcon(VaadinIcons.ANGLE_UP);

            // The toggle listener covers toggles reported by the stack panel itself. The open and
            // close overrides cover direct calls, such as those from the Expand all and Collapse
            // all buttons.
            addToggleListener(source -> {
                if (source.isOpen()) {
                    stackContent.showContent();
                } else {
                    stackContent.clear();
                }
            });
        }

        /**
         * @see StackPanel#open()
         */
        @Override
        public void open() {
            // Renders first, so the content is in place before the panel expands.
            stackContent.showContent();

            super.open();
        }

        /**
         * @see StackPanel#close()
         */
        @Override
        public void close() {
            stackContent.clear();

            super.close();
        }
    }

    /**
     * Result area. mainLayout holds everything: the paginators, the export bar, the panels and the
     * status messages. resultViewLayout holds only the current page's panels, so a page change
     * swaps just that part. stackPanels tracks every panel on the page for Expand all and Collapse
     * all.
     */
    private class ResultViewWidget extends CustomComponent {

        private static final long serialVersionUID = 7785832019022129491L;

        /**
         * Shown as the tooltip of export and send while they are disabled because the search
         * parameters changed after the last search.
         */
        private static final String BUTTON_TOOLTIP_TEXT = "Search configuration has changed since these results were generated.\n" +
                "Please restore the search parameters, or press \"Search\" again to generate\n" +
                "new results to enable Export.";

        private final MVerticalLayout mainLayout, resultViewLayout;
        private final ProgressBar progressBar;
        private PaginatorWidget topPaginator, bottomPaginator;

        /**
         * Holds device-level and backup-level panels alike. It is cleared each time a page is
         * shown.
         */
        private final List<StackPanel> stackPanels = new ArrayList<>();

        private MButton exportButton;
        private MButton sendExportButton;
        private SendExportBackupSearchWindow sendExportWindow;

        private ResultViewWidget() {
            // One indeterminate bar is reused by every progress display. Adding it to a layout
            // moves it from the one it was in before.
            this.progressBar = new ProgressBar();
            this.progressBar.setIndeterminate(true);

            setCompositionRoot(this.mainLayout = new MVerticalLayout()
                                       .withMargin(false)
                                       .withStyleName("config-search-view-result-container")

                                       .add(this.resultViewLayout = (MVerticalLayout) new MVerticalLayout()
                                                    .withMargin(false)));
        }

        /**
         * Splits the message on newlines. Each non-empty segment becomes a styled span followed by
         * a line break, and empty segments are skipped. For example, "a\n\nb" gives span a, break,
         * span b. The last segment gets no break.
         */
        private void showRegexSyntaxError(final String errorMessage) {
            final MCssLayout layout = (MCssLayout) new MCssLayout()
                    .withStyleName("regex-error-layout");

            final MCssLayout messageLayout = new MCssLayout();
            int currentCharIndex = 0;

            final Pattern lineSeparatorPattern = Pattern.compile("\n");
            final Matcher matcher = lineSeparatorPattern.matcher(errorMessage);

            while(matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();

                if(currentCharIndex < startIndex) {
                    messageLayout.add(new Span(errorMessage.substring(currentCharIndex, startIndex)).withStyleName("regex-error-message"));
                    messageLayout.add(new Br());
                }
                currentCharIndex = endIndex;
            }

            if(currentCharIndex < errorMessage.length()) {
                messageLayout.add(new Span(errorMessage.substring(currentCharIndex)).withStyleName("regex-error-message"));
            }

            layout.add(new Span("Regular expression parsing error:").withStyleName("display-block"));
            layout.add(messageLayout);

            showNoResultContent(layout);
        }

        /**
         * Replaces the whole result area, including the paginators and export buttons, with a
         * single message.
         */
        private void showNoMatchResultMessage() {
            MCssLayout layout = (MCssLayout) new MCssLayout()
                    .withStyleName("no-result-message")
                    .add(new Span("No configuration matched your search"));

            showNoResultContent(layout);
        }

        /**
         * Clears mainLayout entirely, so any paginators or buttons from an earlier search leave
         * the screen along with the panels.
         */
        private void showNoResultContent(final MCssLayout layout) {
            this.mainLayout.removeAllComponents();
            this.mainLayout.add(layout);
        }

        /**
         * Used by changePage. It replaces only the panel area, so the paginators and the export
         * bar stay visible.
         */
        void showEmbeddedSearchingProgressBar() {
            showSearchingProgressBar(resultViewLayout);
        }

        /**
         * Used by newSearch. It replaces the whole result area, because a new search rebuilds
         * everything.
         */
        void showSearchingProgressBar() {
            showSearchingProgressBar(mainLayout);
        }

        /**
         * Also adds a cancel button that calls cancelSearch. The search request itself is not
         * stopped; its late response is dropped by the wrapper check.
         */
        void showSearchingProgressBar(final MVerticalLayout layout) {
            layout.removeAllComponents();

            layout
                    .add(new MVerticalLayout()
                                 .withDefaultComponentAlignment(Alignment.MIDDLE_CENTER)
                                 .withUndefinedSize()

                                 .add(progressBar)
                                 .add(new MButton().withCaption("cancel")
                                                                    .withListener(((Button.ClickListener & Serializable) event -> cancelSearch())))
                            ,

                            Alignment.MIDDLE_CENTER
                    );
        }

        /**
         * Rebuilds the paginators, the export and send buttons and their window on each new
         * search. They are then laid out as top bar, panel area and bottom paginator.
         */
        private void showNewSearchResult(final BackupSearchRequest request, final BackupSearchResult result) {
            mainLayout.removeAllComponents();

            // An empty result shows a plain label, and no paginators or buttons are created.
            if (result.isEmpty()) {
                mainLayout.add(new MLabel().withContent("No configurations found"), Alignment.MIDDLE_CENTER);
                return;
            }

            // Both paginators call changePage, so either one starts the same page request.
            topPaginator = new PaginatorWidget();
            topPaginator.setChangePageListener(ConfigSearchView.this::changePage);

            bottomPaginator = new PaginatorWidget(true);
            bottomPaginator.setChangePageListener(ConfigSearchView.this::changePage);

            exportButton = new MButton("Export")
                    .withListener(((Button.ClickListener & Serializable) e -> triggerExport()));
            // The send window reports the chosen targets and options back to
            // triggerSendBackupSearch, which reuses the current request.
            sendExportWindow = new SendExportBackupSearchWindow((senderTargets, searchExportOptions) -> triggerSendBackupSearch(senderTargets, searchExportOptions), getDravevanApi().getNotificationService());
            sendExportButton = new MButton("Send")
                    .withListener(((Button.ClickListener & Serializable) e -> sendExportWindow.show()));

            mainLayout.add(new MVerticalLayout()
                                   .withSpacing(false)
                                   .withMargin(new MarginInfo(false, true))
                                   .add(new MCssLayout()
                                                .withFullWidth()
                                                .withStyleName("config-search-result-paginator-wrapper")

                                                .add(new MCssLayout()
                                                             .add(topPaginator))

                                                .add(new MCssLayout()
                                                             .withUndefinedWidth()
                                                             .withStyleName("config-search-result-expand-wrapper")

                                                             .add(exportButton
                                                                        .withStyleName("margin-top", "s"))
                                                             .add(sendExportButton
                                                                        .withStyleName("margin-left", "margin-top", "s"))
                                                             .add(new SeparatorVertical()
                                                                          .withStyleName("margin-left", "margin-right", "m")
                                                                          .withHeight("37px"))
                                                             .add(new MButton()
                                                                          .withStyleName("margin-top", "s")
                                                                          .withCaption("Expand all")
                                                                          .withListener((Button.ClickListener & Serializable) e -> stackPanels.forEach(StackPanel::open)))
                                                             .add(new MButton()
                                                                          .withCaption("Collapse all")
                                                                          .withStyleName("margin-left", "margin-top", "s")
                                                                          .withListener((Button.ClickListener & Serializable) e -> stackPanels.forEach(StackPanel::close)))
                                                )
                                   )
            );
            // resultViewLayout is put back after the bar, because clearing mainLayout detached it.
            // showResultPage then fills it.
            mainLayout.add(resultViewLayout);
            showResultPage(request, result);
            mainLayout.add(new MVerticalLayout()
                                   .withMargin(new MarginInfo(false, true))

                                   .add(bottomPaginator, Alignment.TOP_CENTER));
        }

        /**
         * Also used alone for page changes. It relies on the paginators that showNewSearchResult
         * created for this search.
         */
        private void showResultPage(final BackupSearchRequest request, final BackupSearchResult result) {
            stackPanels.clear();
            resultViewLayout.removeAllComponents();

            Pageable pageable = result.getPageable();
            Paginator paginator = Paginator.builder()
                    .itemCount(result.getTotalMatchedItemCount())
                    .currentPageIndex(pageable.getPageNumber())
                    .pageSize(pageable.getPageSize())
                    .build();

            // Paginators are shown only when the matches exceed one page. For example, 25 matches
            // with a page size of 20 shows them, while 20 matches hides them.
            if (result.getTotalMatchedItemCount() > pageable.getPageSize()) {
                topPaginator.withVisible(true);
                topPaginator.showPaginator(paginator);
                bottomPaginator.withVisible(true);
                bottomPaginator.showPaginator(paginator);
            } else {
                topPaginator.withVisible(false);
                bottomPaginator.withVisible(false);
            }

            // A latest-config search has at most the current backup per device, so one panel per
            // device is enough. Other filter types group several backups under each device.
            if (BackupFilter.Type.LATEST == request.getBackupFilter().getType()) {
                showSingleBackup(result, request);
            } else {
                showMultipleBackups(result, request);
            }
        }

        /**
         * Each backup gets its own panel captioned with its device. Inverted searches start closed
         * and render only when opened. All other searches render at once.
         */
        private void showSingleBackup(final BackupSearchResult result, final BackupSearchRequest request) {
            final Set<SearchBackupCandidate> backupCandidatesResult = result.getSearchCandidates();

            backupCandidatesResult.forEach(backupCandidate -> {
                StackContent stackContent = new StackContent(backupCandidate, request, true);

                MPanel panel = getPanel(getDeviceCaption(backupCandidate), stackContent, true);

                StackPanel stackPanel = new ExtendedStackPanel(panel, stackContent);

                if (request.getSearchSpecification().isInvertSearch()) {
                    stackPanel.close();
                } else {
                    stackContent.showContent();
                }

                stackPanels.add(stackPanel);

                resultViewLayout.add(panel);
            });
        }

        /**
         * Builds a two-level tree: a device panel that contains one closed panel per backup.
         */
        private void showMultipleBackups(final BackupSearchResult result, final BackupSearchRequest request) {
            // Groups by device id and keeps the order in which devices and backups first appear.
            // For example, candidates from devices A, B, A give A with two backups followed by B
            // with one.
            final Map<Long, Set<SearchBackupCandidate>> resultMap = result.getSearchCandidates()
                    .stream()
                    .collect(Collectors
                                 .groupingBy(SearchBackupCandidate::getDeviceId, LinkedHashMap::new, Collectors.toCollection(LinkedHashSet::new)));

            for (Map.Entry<Long, Set<SearchBackupCandidate>> entry : resultMap.entrySet()) {
                final List<StackPanel> deviceBackupStacks = new ArrayList<>();

                final MVerticalLayout container = new MVerticalLayout()
                        .withMargin(true)
                        .withSpacing(true);

                // The device caption comes from the group's first candidate. Every candidate in a
                // group shares the same device id.
                final MPanel devicePanel = getPanel(getDeviceCaption(entry.getValue().iterator().next()), container, false);

                final StackPanel deviceStackPanel = getStackPanel(devicePanel);
                // Collapsing a device also closes its backup panels, so their rendered tables are
                // cleared.
                deviceStackPanel.addToggleListener(source -> {
                    if (!source.isOpen()) {
                        for (StackPanel stack : deviceBackupStacks) {
                            stack.close();
                        }
                    }
                });
                stackPanels.add(deviceStackPanel);

                resultViewLayout.add(devicePanel);

                for (SearchBackupCandidate backupCandidate : entry.getValue()) {
                    StackContent stackContent = new StackContent(backupCandidate, request, false);

                    MPanel backupPanel = getPanel(
                            BackupCaptionResolver.getCaption(
                                    backupCandidate.getBackupCreateTime(), backupCandidate.getBackupValidUntil(), getTimezoneOffset()), stackContent, true);
                    StackPanel backupStackPanel = new ExtendedStackPanel(backupPanel, stackContent);
                    // Starts closed, so a backup's content is searched and rendered only when the
                    // user opens it.
                    backupStackPanel.close();
                    deviceBackupStacks.add(backupStackPanel);
                    stackPanels.add(backupStackPanel);
                    container.add(backupPanel);
                }
            }
        }

        public void clear() {
            mainLayout.removeAllComponents();
        }

        @Deprecated
        String getBackupCaption(final BackupEntity backup) {
            return formatDate(new Date(backup.getCreateTime() * 1000));
        }

        /**
         * Joins address, optional description and zone name. For example, address host1,
         * description core and zone main give "host1 (core) - main". A null or empty description
         * leaves out the parentheses.
         */
        private String getDeviceCaption(final SearchBackupCandidate backupCandidate) {
            String caption = backupCandidate.getDeviceAddress();

            String description = backupCandidate.getDeviceDescription();
            String zoneName = " - " + backupCandidate.getZoneName();

            if (description != null && !description.isEmpty()) {
                caption = caption + " (" + description + ")";
            }

            caption = caption + zoneName;

            return caption;
        }

        /**
         * Wraps the content in an inner panel inside a captioned outer panel. The outer panel is
         * always borderless, and the inner one only when requested.
         */
        private MPanel getPanel(String caption, final Component content, final boolean borderless) {
            MPanel contentPanel = (MPanel) new MPanel()
                    .withContent(content);

            if (borderless) {
                contentPanel.withStyleName("borderless");
            }

            return (MPanel) ((MPanel) new MPanel()
                    .withCaption(caption)
                    .withStyleName("borderless"))
                    .withContent(contentPanel);
        }

        /**
         * Device-level panels use a plain StackPanel extension with no render-on-open hook,
         * because their content is the nested backup panels.
         */
        private StackPanel getStackPanel(final Panel panel) {
            final StackPanel stackExtension = StackPanel.extend(panel);

            stackExtension.setToggleDownIcon(FontAwesome.ANGLE_DOWN);
            stackExtension.setToggleUpIcon(FontAwesome.ANGLE_UP);

            return stackExtension;
        }

        /**
         * The buttons exist only after a non-empty new search, so the null checks cover the time
         * before that. The tooltip explains why the buttons are disabled and is cleared when they
         * are enabled.
         */
        void enableControls(boolean enable) {
            if (Objects.nonNull(exportButton)) {
                exportButton.setEnabled(enable);
                if (enable) {
                    exportButton.setDescription("");
                } else {
                    exportButton.setDescription(BUTTON_TOOLTIP_TEXT);
                }
            }

            if (Objects.nonNull(sendExportButton)) {
                sendExportButton.setEnabled(enable);
                if (enable) {
                    sendExportButton.setDescription("");
                } else {
                    sendExportButton.setDescription(BUTTON_TOOLTIP_TEXT);
                }
            }
        }
    }

    /**
     * Backup filter: three checkboxes behave like radio buttons (latest, all, date range), plus
     * since and until date pickers. The pickers are active only in date-range mode, and their
     * bindings enforce since no later than until. When the browser reports no time zone,
     * date-range mode stays disabled entirely.
     */
    private class BackupFilterConfigWidget extends MVerticalLayout {

        private static final long serialVersionUID = 7161105481005650697L;

        /**
         * Becomes false when the browser reports no time zone. It guards every use of the
         * time-range listener, registration and bindings, which are not set up in that case.
         */
        private boolean isTimeZoneValid = true;

        private MCheckBox searchLatestCheckBox;
        /**
         * Each listener and its registration are kept so setListenersEnabled can detach and
         * reattach them while the handlers change sibling checkboxes.
         */
        private HasValue.ValueChangeListener<Boolean> searchLatestCheckBoxListener;
        private Registration searchLatestCheckBoxRegistration;

        private MCheckBox searchAllCheckBox;
        private HasValue.ValueChangeListener<Boolean> searchAllCheckBoxListener;
        private Registration searchAllCheckBoxRegistration;

        private MCheckBox searchTimeRangeCheckBox;
        private HasValue.ValueChangeListener<Boolean> searchTimeRangeCheckBoxListener;
        private Registration searchTimeRangeCheckBoxRegistration;

        private DateTimeField sinceDateField;
        private DateTimeField untilDateField;

        /**
         * Holds since and until as UTC epoch seconds. addSearchParameters copies them into the
         * request when date-range mode is on.
         */
        private BeanValidationBinder<BackupFilter> binder;
        private Binder.Binding<BackupFilter, LocalDateTime> sinceDateBinding, untilDateBinding;

        /**
         * The binder's bean tracks the live widget state, while bean is the snapshot written at
         * search time. isBackupFilterConfigModified compares the two.
         */
        private final BeanValidationBinder<BackupFilterConfigBean> filterConfigBeanBinder = new BeanValidationBinder<>(BackupFilterConfigBean.class);
        private final BackupFilterConfigBean bean = new BackupFilterConfigBean();

        private BackupFilterConfigWidget(final Long initialTimestamp) {
            configureSearchLatestCheckBox();
            configureSearchAllCheckBox();

            // Without a browser time zone, local picker times cannot be converted to UTC. The
            // date-range checkbox and the pickers are then created disabled, and the BackupFilter
            // binder gets no bindings.
            if(Objects.isNull(Page.getCurrent().getWebBrowser().getTimeZoneId())) {
                isTimeZoneValid = false;

                searchTimeRangeCheckBox = new MCheckBox("Search in config date range");
                searchTimeRangeCheckBox.setEnabled(false);

                sinceDateField = new DateTimeField("Since");
                sinceDateField.setStyleName("small");
                sinceDateField.setEnabled(false);

                untilDateField = new DateTimeField("Until");
                untilDateField.setEnabled(false);
                untilDateField.setStyleName("small");

                binder = new BeanValidationBinder<>(BackupFilter.class);
            } else {
                configureSearchTimeRangeComponents(initialTimestamp);

                filterConfigBeanBinder.forField(searchTimeRangeCheckBox)
                        .bind(BackupFilterConfigBean::isInDateRangeConfigs, BackupFilterConfigBean::setInDateRangeConfigs);

                // The field shows browser-local time and the bean stores UTC. For example, with
                // the browser at +02:00, a picked 10:00 is stored as 08:00, and the getter
                // converts it back.
                filterConfigBeanBinder.forField((HasValue<LocalDateTime>) sinceDateField)
                        .bind((ValueProvider<BackupFilterConfigBean, LocalDateTime> & Serializable) config -> browserSinceDate(config, initialTimestamp),
                              (Setter<BackupFilterConfigBean, LocalDateTime> & Serializable)
                                      (config, since) ->
                                              config.setSince(since.atZone(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId()))
                                                                      .withZoneSameInstant(ZoneOffset.UTC)
                                                                      .toLocalDateTime()));

                filterConfigBeanBinder.forField((HasValue<LocalDateTime>) untilDateField)
                        .bind((ValueProvider<BackupFilterConfigBean, LocalDateTime> & Serializable) config -> browserUntilDate(config),
                              (Setter<BackupFilterConfigBean, LocalDateTime> & Serializable)
                                      (config, until) ->
                                              config.setUntil(until.atZone(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId()))
                                                                      .withZoneSameInstant(ZoneOffset.UTC)
                                                                      .toLocalDateTime()));
            }

            filterConfigBeanBinder.forField((HasValue<Boolean>) searchLatestCheckBox)
                    .bind(BackupFilterConfigBean::isLatestConfig, BackupFilterConfigBean::setLatestConfig);

            filterConfigBeanBinder.forField((HasValue<Boolean>) searchAllCheckBox)
                    .bind(BackupFilterConfigBean::isAllConfigs, BackupFilterConfigBean::setAllConfigs);

            // Any change in this widget rechecks whether export and send may stay enabled.
            filterConfigBeanBinder.addValueChangeListener((HasValue.ValueChangeListener<?> & Serializable) event -> resultViewWidget.enableControls(shouldEnableControls()));

            // Setting the bean pushes its values into the bound fields, so the since and until
            // getters supply the pickers' starting values.
            filterConfigBeanBinder.setBean(new BackupFilterConfigBean());

            withStyleName("padding", "m")
                    .withUndefinedWidth()
                    .withMargin(false)
                    .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)

                    .add(new MLabel("Configuration filters")
                                 .withStyleName("bold"))

                    .add(searchLatestCheckBox)
                    .add(searchAllCheckBox)
                    .add(searchTimeRangeCheckBox)

                    .add(new MHorizontalLayout()
                                 .add(sinceDateField)
                                 .add(untilDateField));
        }

        /**
         * Uses the stored UTC since converted to the browser zone if there is one, then the
         * initial timestamp, then midnight at the start of the current year in the browser zone.
         */
        private LocalDateTime browserSinceDate(BackupFilterConfigBean backupFilter, Long initialTimestamp) {
            if (Objects.nonNull(backupFilter.getSince())) {
                return backupFilter.getSince().atZone(ZoneOffset.UTC)
                        .withZoneSameInstant(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId()))
                        .toLocalDateTime();
            } else if (initialTimestamp != null) {
                return Instant.ofEpochSecond(initialTimestamp).atZone(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId())).toLocalDateTime();
            }

            return Instant.ofEpochSecond(TimeUtils.getStartOfThisYear())
                    .atZone(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId()))
                    .toLocalDate()
                    .atStartOfDay();
        }

        /**
         * Uses the stored UTC until converted to the browser zone, or the browser-local current
         * time when none is stored.
         */
        private LocalDateTime browserUntilDate(BackupFilterConfigBean backupFilter) {
            if (Objects.nonNull(backupFilter.getUntil())) {
                return backupFilter.getUntil().atZone(ZoneOffset.UTC)
                        .withZoneSameInstant(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId()))
                        .toLocalDateTime();
            }

            return LocalDateTime.now(ZoneId.of(Page.getCurrent().getWebBrowser().getTimeZoneId()));
        }

        /**
         * Handlers call this with false before they change sibling checkboxes, so those
         * programmatic changes do not trigger the handlers again. Without a valid time zone there
         * is no time-range registration to touch.
         */
        private void setListenersEnabled(boolean enabled) {
            if (enabled) {
                this.searchLatestCheckBoxRegistration = searchLatestCheckBox.addValueChangeListener(searchLatestCheckBoxListener);
                this.searchAllCheckBoxRegistration = searchAllCheckBox.addValueChangeListener(searchAllCheckBoxListener);
                if(isTimeZoneValid) {
                    this.searchTimeRangeCheckBoxRegistration = searchTimeRangeCheckBox.addValueChangeListener(searchTimeRangeCheckBoxListener);
                }
            } else {
                this.searchLatestCheckBoxRegistration.remove();
                this.searchAllCheckBoxRegistration.remove();
                if(isTimeZoneValid) {
                    this.searchTimeRangeCheckBoxRegistration.remove();
                }
            }
        }

        private void configureSearchLatestCheckBox() {
            this.searchLatestCheckBoxListener = (HasValue.ValueChangeListener<Boolean> & Serializable) this::searchLatestValueChangeAction;

            this.searchLatestCheckBox = new MCheckBox("Search only current (latest) config", true);

            this.searchLatestCheckBoxRegistration = searchLatestCheckBox.addValueChangeListener(searchLatestCheckBoxListener);
        }

        private void configureSearchAllCheckBox() {
            this.searchAllCheckBoxListener = (HasValue.ValueChangeListener<Boolean> & Serializable) this::searchAllOnValueChange;

            this.searchAllCheckBox = new MCheckBox("Search all historic configs");

            this.searchAllCheckBoxRegistration = searchAllCheckBox.addValueChangeListener(searchAllCheckBoxListener);
        }

        /**
         * Sets up date-range mode using the browser's locale and time zone. The pickers show
         * minutes and are limited to the current time as the latest date. Their bindings start
         * disabled and are switched on only when date-range mode is selected.
         */
        private void configureSearchTimeRangeComponents(final Long initialTimestamp) {
            this.searchTimeRangeCheckBoxListener = (HasValue.ValueChangeListener<Boolean> & Serializable) this::searchByTimeRangeOnValueChange;

            this.searchTimeRangeCheckBox = new MCheckBox("Search in config date range");

            this.searchTimeRangeCheckBoxRegistration = searchTimeRangeCheckBox.addValueChangeListener(searchTimeRangeCheckBoxListener);

            final Locale locale = Page.getCurrent().getWebBrowser().getLocale();
            final SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", locale);
            final String timeZoneId = Page.getCurrent().getWebBrowser().getTimeZoneId();
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));

            final LocalDateTime sinceInitialDate;

            if (initialTimestamp != null) {
                sinceInitialDate = Instant.ofEpochSecond(initialTimestamp).atZone(ZoneId.of(timeZoneId)).toLocalDateTime();
            } else {
                sinceInitialDate = Instant.ofEpochSecond(TimeUtils.getStartOfThisYear())
                        .atZone(ZoneId.of(timeZoneId))
                        .toLocalDate()
                        .atStartOfDay();
            }

            final LocalDateTime untilInitialDate = Instant.now().atZone(ZoneId.of(timeZoneId)).toLocalDateTime();

            // Both validators share one range, whose minimum follows the since picker and whose
            // maximum follows the until picker. For example, since 09:00 and until 08:00 give the
            // range 09:00 to 08:00, so both values fail.
            final DateTimeRangeValidator sinceIsEarlierThenUntilValidator =
                    new DateTimeRangeValidator("Since date must be earlier then until date", sinceInitialDate, untilInitialDate);
            final DateTimeRangeValidator untilIsLaterThenSinceValidator =
                    new DateTimeRangeValidator("Until date must be later then since date", sinceInitialDate, untilInitialDate);

            sinceDateField = new DateTimeField("Since");
            sinceDateField.addStyleName("small");
            sinceDateField.setResolution(DateTimeResolution.MINUTE);
            // The picker reuses the pattern of a locale-aware SimpleDateFormat, so it shows day,
            // month name, year and 12-hour time.
            sinceDateField.setDateFormat(sdf.toPattern());
            sinceDateField.setEnabled(false);
            sinceDateField.setLocale(locale);
            sinceDateField.setRangeEnd(untilInitialDate);
            // Typing into the picker is disabled, so values come only from the calendar popup.
            sinceDateField.setTextFieldEnabled(false);
            sinceDateField.addValueChangeListener((HasValue.ValueChangeListener<LocalDateTime> & Serializable) event -> {
                LocalDateTime newDate = event.getValue();
                sinceIsEarlierThenUntilValidator.setMinValue(newDate);
                untilIsLaterThenSinceValidator.setMinValue(newDate);

                // Runs validation after each change so the error markers refresh right away. The
                // boolean result is not used here.
                isValid();
            });

            untilDateField = new DateTimeField("Until");
            untilDateField.setStyleName("small");
            untilDateField.setResolution(DateTimeResolution.MINUTE);
            untilDateField.setDateFormat(sdf.toPattern());
            untilDateField.setEnabled(false);
            untilDateField.setLocale(locale);
            untilDateField.setRangeEnd(untilInitialDate);
            untilDateField.setTextFieldEnabled(false);
            untilDateField.addValueChangeListener((HasValue.ValueChangeListener<LocalDateTime> & Serializable) event -> {
                LocalDateTime newDate = event.getValue();
                sinceIsEarlierThenUntilValidator.setMaxValue(newDate);
                untilIsLaterThenSinceValidator.setMaxValue(newDate);

                isValid();
            });

            binder = new BeanValidationBinder<>(BackupFilter.class);

            // Converts between the picker's browser-local time and the filter's UTC epoch seconds
            // in both directions.
            sinceDateBinding = binder.forField((HasValue<LocalDateTime>) sinceDateField)
                    .asRequired("Since date must be specified")
                    .withValidator(sinceIsEarlierThenUntilValidator)
                    .bind((ValueProvider<BackupFilter, LocalDateTime> & Serializable) filter ->
                                    Instant.ofEpochSecond(filter.getSince()).atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.of(timeZoneId)).toLocalDateTime(),
                            (Setter<BackupFilter, LocalDateTime> & Serializable)
                                    (filter, since) ->
                                            filter.setSince(since.atZone(ZoneId.of(timeZoneId)).withZoneSameInstant(ZoneOffset.UTC).toEpochSecond()));
            // Date-range mode is off at first, so the required rule and the validators stay
            // disabled until searchByTimeRangeOnValueChange turns them on.
            sinceDateBinding.setAsRequiredEnabled(false);
            sinceDateBinding.setValidatorsDisabled(true);

            untilDateBinding = binder.forField((HasValue<LocalDateTime>) untilDateField)
                    .asRequired("Until date must be specified")
                    .withValidator(untilIsLaterThenSinceValidator)
                    .bind((ValueProvider<BackupFilter, LocalDateTime> & Serializable) filter ->
                                    Instant.ofEpochSecond(filter.getUntil()).atZone(ZoneOffset.UTC).withZoneSameInstant(ZoneId.of(timeZoneId)).toLocalDateTime(),
                            (Setter<BackupFilter, LocalDateTime> & Serializable)
                                    (filter, until) ->
                                            filter.setUntil(until.atZone(ZoneId.of(timeZoneId)).withZoneSameInstant(ZoneOffset.UTC).toEpochSecond()));
            untilDateBinding.setAsRequiredEnabled(false);
            untilDateBinding.setValidatorsDisabled(true);

            // The bean starts with the default range converted to UTC epoch seconds. It is the
            // source that addSearchParameters reads since and until from.
            binder.setBean(BackupFilter.builder()
                                   .since(sinceInitialDate.atZone(ZoneId.of(timeZoneId)).withZoneSameInstant(ZoneOffset.UTC).toEpochSecond())
                                   .until(untilInitialDate.atZone(ZoneId.of(timeZoneId)).withZoneSameInstant(ZoneOffset.UTC).toEpochSecond())
                                   .build());
        }

        /**
         * Always valid unless date-range mode is on. In that mode, the BackupFilter binder's
         * validation decides.
         */
        private boolean isValid() {
            return !searchTimeRangeCheckBox.getValue() || binder.validate().isOk();
        }

        /**
         * Date-range mode sends TIME_RANGE with the bean's UTC epoch seconds. Otherwise the
         * all-historic checkbox selects ALL, and anything else is LATEST.
         */
        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder) {
            BackupFilter.BackupFilterBuilder backupFilterBuilder = BackupFilter.builder();

            if (searchTimeRangeCheckBox.getValue()) {
                BackupFilter bean = binder.getBean();
                backupFilterBuilder.type(BackupFilter.Type.TIME_RANGE)
                        .since(bean.getSince())
                        .until(bean.getUntil());
            } else {
                backupFilterBuilder.type(searchAllCheckBox.getValue() ? BackupFilter.Type.ALL : BackupFilter.Type.LATEST);
            }

            requestBuilder.backupFilter(backupFilterBuilder.build());

            // Validators are switched off around the write, so the snapshot records the widget
            // state even when a date value would fail validation.
            filterConfigBeanBinder.setValidatorsDisabled(true);
            filterConfigBeanBinder.writeBeanIfValid(bean);
            filterConfigBeanBinder.setValidatorsDisabled(false);
        }

        /**
         * Reports true as soon as any checkbox or date differs between the live binder bean and
         * the snapshot taken at the last search.
         */
        private boolean isBackupFilterConfigModified() {
            BackupFilterConfigBean binderBean = filterConfigBeanBinder.getBean();
            return binderBean.isLatestConfig() != bean.isLatestConfig()
                    || binderBean.isAllConfigs() != bean.isAllConfigs()
                    || binderBean.isInDateRangeConfigs() != bean.isInDateRangeConfigs()
                    || !Objects.equals(binderBean.getSince(), bean.getSince())
                    || !Objects.equals(binderBean.getUntil(), bean.getUntil());
        }

        /**
         * Checking latest clears the other two options and disables the date bindings. Unchecking
         * it is undone at once, so one option always stays selected.
         */
        private void searchLatestValueChangeAction(HasValue.ValueChangeEvent<Boolean> event) {
            setListenersEnabled(false);

            Boolean enabled = event.getValue();

            if (enabled) {
                searchAllCheckBox.setValue(false);

                if(isTimeZoneValid) {
                    searchTimeRangeCheckBox.setValue(false);

                    sinceDateField.setEnabled(false);
                    sinceDateBinding.setAsRequiredEnabled(false);
                    sinceDateBinding.setValidatorsDisabled(true);
                    untilDateField.setEnabled(false);
                    untilDateBinding.setAsRequiredEnabled(false);
                    untilDateBinding.setValidatorsDisabled(true);
                }

                // Validates again after the date bindings are disabled, so any old date error
                // markers are cleared.
                binder.validate();
            }
            //Don't change -> should be always checked
            else {
                searchLatestCheckBox.setValue(true);
            }

            setListenersEnabled(true);
        }

        /**
         * Same radio-style handling as the latest option: checking clears the others and disables
         * the dates, and unchecking is undone.
         */
        private void searchAllOnValueChange(HasValue.ValueChangeEvent<Boolean> event) {
            setListenersEnabled(false);

            Boolean enabled = event.getValue();

            if (Boolean.TRUE.equals(enabled)) {
                searchLatestCheckBox.setValue(false);

                if(isTimeZoneValid) {
                    searchTimeRangeCheckBox.setValue(false);

                    sinceDateField.setEnabled(false);
                    sinceDateBinding.setAsRequiredEnabled(false);
                    sinceDateBinding.setValidatorsDisabled(true);
                    untilDateField.setEnabled(false);
                    untilDateBinding.setAsRequiredEnabled(false);
                    untilDateBinding.setValidatorsDisabled(true);
                }

                binder.validate();
            }
            //Don't change -> should be always checked
            else {
                searchAllCheckBox.setValue(true);
            }

            setListenersEnabled(true);
        }

        /**
         * Checking date range clears the other options and turns on the pickers and their rules.
         * Validation then runs, so an invalid default range is flagged at once.
         */
        private void searchByTimeRangeOnValueChange(HasValue.ValueChangeEvent<Boolean> event) {
            setListenersEnabled(false);

            Boolean enabled = event.getValue();

            if (Boolean.TRUE.equals(enabled)) {
                searchLatestCheckBox.setValue(false);
                searchAllCheckBox.setValue(false);

                sinceDateField.setEnabled(true);
                sinceDateBinding.setAsRequiredEnabled(true);
                sinceDateBinding.setValidatorsDisabled(false);

                untilDateField.setEnabled(true);
                untilDateBinding.setAsRequiredEnabled(true);
                untilDateBinding.setValidatorsDisabled(false);

                binder.validate();
            }
            //Don't change -> should be always checked
            else {
                searchTimeRangeCheckBox.setValue(true);
            }

            setListenersEnabled(true);
        }

        /**
         * Plain state holder used both as the binder's live bean and as the snapshot copied at
         * search time.
         */
        private class BackupFilterConfigBean {
            private boolean latestConfig;
            private boolean allConfigs;
            private boolean inDateRangeConfigs;
            private LocalDateTime since;
            private LocalDateTime until;

            public boolean isLatestConfig() {
                return latestConfig;
            }

            public boolean isAllConfigs() {
                return allConfigs;
            }

            public boolean isInDateRangeConfigs() {
                return inDateRangeConfigs;
            }

            public LocalDateTime getSince() {
                return since;
            }

            public LocalDateTime getUntil() {
                return until;
            }

            public void setLatestConfig(final boolean latestConfig) {
                this.latestConfig = latestConfig;
            }

            public void setAllConfigs(final boolean allConfigs) {
                this.allConfigs = allConfigs;
            }

            public void setInDateRangeConfigs(final boolean inDateRangeConfigs) {
                this.inDateRangeConfigs = inDateRangeConfigs;
            }

            public void setSince(final LocalDateTime since) {
                this.since = since;
            }

            public void setUntil(final LocalDateTime until) {
                this.until = until;
            }
        }
    }

    /**
     * Device filter: either all devices or devices carrying any of the selected tags. Selected
     * tags appear as removable TagWidgets and are taken out of the combo box, and tag events keep
     * the choices up to date. It listens for view events so tag creation, removal and access
     * changes update the combo box.
     */
    private class DeviceFilterConfigWidget extends MVerticalLayout implements EventListener<AbstractDravevanEvent> {

        private static final long serialVersionUID = 6984969211032678435L;

        private static final String TAG_COMBOBOX_PLACEHOLDER = "Select tag...";

        private MCheckBox searchAllDevicesCheckBox;
        private HasValue.ValueChangeListener<Boolean> searchAllDevicesCheckBoxListener;
        private Registration searchAllDevicesCheckBoxRegistration;

        private MCheckBox searchByTagsCheckBox;
        private HasValue.ValueChangeListener<Boolean> searchByTagsCheckBoxListener;
        private Registration searchByTagsCheckBoxRegistration;

        private TagComboBox tagComboBox;
        /**
         * Local copy of the combo box items, meaning the available tags minus those already
         * selected. Items are always set from this set, never read back from the combo box.
         */
        private Set<TagEntity> tagComboBoxItems = new HashSet<>();

        /**
         * Holds one TagWidget per selected tag, in the order the tags were selected.
         */
        private final MCssLayout tagWidgetContainer = (MCssLayout) new MCssLayout()
                .withWidth(24.8f, Sizeable.Unit.EM);

        /**
         * Bound on a separate Binder that is never validated. It is used only to reach the combo
         * box and toggle its required indicator.
         */
        Binder.BindingBuilder<Object, TagEntity> tagNameComboBoxBinding = null;

        /**
         * Tag names sent with TAGGED searches. The selection handler adds to it, and TagWidget
         * removal and tag-access changes remove from it.
         */
        private final Collection<String> selectedTagNames = new HashSet<>();
        private final BeanValidationBinder<DeviceFilterConfigBean> binder = new BeanValidationBinder<>(DeviceFilterConfigBean.class);
        private final DeviceFilterConfigBean bean = new DeviceFilterConfigBean();

        private DeviceFilterConfigWidget() {
            configureSearchAllDevicesCheckBox();
            configureSearchByTagsCheckBox();
            configureTagNameComboBox();

            binder.forField(searchAllDevicesCheckBox)
                    .bind(DeviceFilterConfigBean::isSearchAllDevices, DeviceFilterConfigBean::setSearchAllDevices);

            binder.forField(searchByTagsCheckBox)
                    .bind(DeviceFilterConfigBean::isSearchTaggedDevices, DeviceFilterConfigBean::setSearchTaggedDevices);

            binder.addValueChangeListener((HasValue.ValueChangeListener<?> & Serializable) event -> resultViewWidget.enableControls(shouldEnableControls()));

            binder.setBean(new DeviceFilterConfigBean());

            withStyleName("padding", "m")
                    .withMargin(false)
                    .withUndefinedWidth()
                    .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)

                    .add(new MLabel("Device filters")
                                 .withStyleName("bold"))

                    .add(searchAllDevicesCheckBox)

                    .add(new MHorizontalLayout()
                                 .withDefaultComponentAlignment(Alignment.MIDDLE_LEFT)
                                 .add(searchByTagsCheckBox)
                                 .add(new MVerticalLayout()
                                              .withMargin(false)
                                              .withSpacing(false)
                                              .withWidth("200px")
                                              .add(tagComboBox)))

                    .add(tagWidgetContainer);

            // Registers with the view's event dispatch, so onEvent receives tag creation, removal
            // and account tag changes.
            ConfigSearchView.this.addEventListener(this);
        }

        private void setListenersEnabled(boolean enabled) {
            if (enabled) {
                this.searchAllDevicesCheckBoxRegistration = searchAllDevicesCheckBox.addValueChangeListener(searchAllDevicesCheckBoxListener);
                this.searchByTagsCheckBoxRegistration = searchByTagsCheckBox.addValueChangeListener(searchByTagsCheckBoxListener);
            } else {
                this.searchAllDevicesCheckBoxRegistration.remove();
                this.searchByTagsCheckBoxRegistration.remove();
            }
        }


        private void configureSearchAllDevicesCheckBox() {
            this.searchAllDevicesCheckBoxListener = (HasValue.ValueChangeListener<Boolean> & Serializable) this::searchAllDevicesOnValueChange;

            this.searchAllDevicesCheckBox = new MCheckBox("Search all devices", true);

            this.searchAllDevicesCheckBoxRegistration = searchAllDevicesCheckBox.addValueChangeListener(searchAllDevicesCheckBoxListener);
        }

        private void configureSearchByTagsCheckBox() {
            this.searchByTagsCheckBoxListener = (HasValue.ValueChangeListener<Boolean> & Serializable) this::searchByTagsOnValueChange;

            this.searchByTagsCheckBox = new MCheckBox("Search devices with tags");

            this.searchByTagsCheckBoxRegistration = searchByTagsCheckBox.addValueChangeListener(searchByTagsCheckBoxListener);
        }

        /**
         * The combo box is created disabled and without text input. If it offers no tags at all,
         * the tags checkbox is disabled too, so tag mode cannot be chosen.
         */
        private void configureTagNameComboBox() {
            tagComboBox = new TagComboBox(getDravevanApi());
            tagComboBox.setCaption(null);
            tagComboBox.setEnabled(false);
            tagComboBox.setEmptySelectionAllowed(false);
            tagComboBox.setTextInputAllowed(false);
            tagComboBox.setPlaceholder(TAG_COMBOBOX_PLACEHOLDER);

            // Loads every item the data provider offers once, through an empty query, to seed the
            // local item set.
            Set<TagEntity> tags = tagComboBox.getDataProvider().fetch(new Query<>()).collect(Collectors.toSet());

            if (tags.isEmpty()) {
                searchByTagsCheckBox.setEnabled(false);
                tagComboBox.setEnabled(false);
            } else {
                this.tagComboBoxItems = tags;
            }

            tagComboBox.addValueChangeListener((HasValue.ValueChangeListener<TagEntity> & Serializable) this::onTagNameValueChangeAction);
            tagNameComboBoxBinding = new Binder<>()
                    .forField(tagComboBox);
        }

        /**
         * Drops the tag from the local set and reloads the combo box items from it, with the
         * placeholder set again.
         */
        private void removeFromTagComboBox(final TagEntity tag) {
            tagComboBoxItems.remove(tag);
            tagComboBox.refresh();
            tagComboBox.setItems(tagComboBoxItems);
            tagComboBox.setPlaceholder(TAG_COMBOBOX_PLACEHOLDER);
        }

        /**
         * Rebuilds the items ordered by name. Tags that share a name stay next to each other. For
         * example, items b, a, c are set as a, b, c.
         */
        private void addToTagComboBox(final TagEntity tag) {
            tagComboBoxItems.add(tag);
            List<String> tagNames = tagComboBoxItems.stream().map(TagEntity::getName).sorted().collect(Collectors.toList());
            Set<TagEntity> tags = new LinkedHashSet<>();
            for (String tagName : tagNames) {
                tags.addAll(tagComboBoxItems.stream().filter(tagEntity -> tagEntity.getName().equals(tagName)).collect(Collectors.toList()));
            }

            tagComboBox.setItems(tags);
            tagComboBox.setPlaceholder(TAG_COMBOBOX_PLACEHOLDER);
        }

        /**
         * Enabling turns on the tags checkbox only when tags are offered or already selected. The
         * combo box and tag container are turned on only while tag mode is checked, so enabling
         * never overrides the mode's own rules.
         */
        @Override
        public void setEnabled(boolean enabled) {

            if (enabled) {
                this.searchAllDevicesCheckBox.setEnabled(true);
                if ((tagComboBox.getDataProvider().size(new Query<>()) > 0 || tagWidgetContainer.getComponentCount() > 0)) {
                    this.searchByTagsCheckBox.setEnabled(true);
                    if (Boolean.TRUE.equals(this.searchByTagsCheckBox.getValue())) {
                        this.tagComboBox.setEnabled(true);
                        this.tagWidgetContainer.setEnabled(true);
                    }
                }
            } else {
                searchAllDevicesCheckBox.setEnabled(false);
                searchByTagsCheckBox.setEnabled(false);
                tagComboBox.setEnabled(false);
                tagWidgetContainer.setEnabled(false);
            }
        }

        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder) {
            requestBuilder.deviceFilter(
                    DeviceFilter.builder()
                            .type(
                                    Boolean.TRUE.equals(this.searchAllDevicesCheckBox.getValue()) || selectedTagNames.isEmpty()
                                            ? DeviceFilter.Type.ALL
                                            : DeviceFilter.Type.TAGGED
                            )
                            .tagNames(Collections.unmodifiableCollection(this.selectedTagNames))
                            .build()
            );

            // Records the names used for this search in the binder's bean, then writes the
            // checkbox values into the snapshot.
            binder.getBean().setSelectedTagNames(new HashSet<>(selectedTagNames));
            binder.writeBeanIfValid(this.bean);
        }

        @Override
        public void onEvent(AbstractDravevanEvent event) {
            if (event instanceof TagCreatedEvent) {

                addToTagComboBox(getDravevanApi().getTagService().findByName(((TagCreatedEvent) event).getTag().getName()));

                // A size of 1 means the list was empty before, so tag mode becomes usable for the
                // first time.
                if (tagComboBoxItems.size() == 1) {
                    this.searchByTagsCheckBox.setEnabled(true);
                    this.tagComboBox.setEnabled(true);
                    this.tagWidgetContainer.setEnabled(true);
                }
            } else if (event instanceof TagRemovedEvent
                    || (event instanceof AccountTagsChangedEvent
                    && ((AccountTagsChangedEvent) event).isIn(getUser().getAccount().getId()))) {

                // A removal or an access change for this account reloads the accessible tags.
                // Selected tags that are still accessible stay selected, and the rest are dropped
                // from the selection and the UI.
                List<TagEntity> tags = getDravevanApi().getTagService().getTags(TagFilter.builder().build(), getUser().copy(), true);

                Set<String> copyOfSelectedTagNamesBeforeChange = new HashSet<>(selectedTagNames);

                Set<String> tagNamesWithAccess = tags.stream().map(TagEntity::getName).collect(Collectors.toSet());

                tagComboBox.clear();
                tagComboBoxItems.clear();
                tags.forEach(this::addToTagComboBox);

                Set<TagEntity> tagsRemainSelectedAfterChange = new HashSet<>();
                Set<TagWidget> tagWidgetsForRemoving = new HashSet<>();

                tagWidgetContainer.forEachChild(tag -> {
                    if (tag instanceof TagWidget) {
                        TagWidget tw = (TagWidget) tag;
                        // A widget stays only if its tag was selected before the change and is
                        // still accessible.
                        if (copyOfSelectedTagNamesBeforeChange.contains(tw.getTagName()) && tagNamesWithAccess.contains(tw.getTagName())) {
                            tagsRemainSelectedAfterChange.addAll(tagComboBoxItems.stream()
                                                                         .filter(tag1 -> tag1.getName().equals(tw.getTagName()))
                                                                         .collect(Collectors.toList()));
                        } else {
                            tagWidgetsForRemoving.add(tw);
                        }

                    }
                });

                //Tags which stay selected after the change are taken out of the ComboBox again
                if (!tagsRemainSelectedAfterChange.isEmpty()) {
                    tagsRemainSelectedAfterChange.forEach(this::removeFromTagComboBox);
                }

                //Widgets with tags which were selected before change but user doesn't have access after change are going to be removed from UI
                if (!CollectionUtils.isEmpty(tagWidgetsForRemoving)) {
                    tagWidgetsForRemoving.forEach(tagWidgetContainer::removeComponent);
                    tagWidgetsForRemoving.forEach(tw -> selectedTagNames.remove(tw.getTagName()));
                }
            }
        }

        /**
         * Invalid only in tag mode with no tag selected. triggerSearch then flags the combo box.
         */
        public boolean isValid() {
            return (!searchByTagsCheckBox.getValue() || !selectedTagNames.isEmpty());
        }

        /**
         * Long names are shortened to 32 characters for the button caption. For example, a
         * 40-character name becomes its first 29 characters plus "...". The full name stays in the
         * button's tooltip.
         */
        String getTagNameCaption(String tagName) {
            if (tagName.length() > 32) {
                return tagName.substring(0, 29) + "...";
            }
            return tagName;
        }

        /**
         * Sets or clears a fixed "Tag is required" error directly on the combo box, independent of
         * any binder validation.
         */
        public void setTagNameComboBoxError(boolean shouldSetError) {
            if (tagComboBox != null) {
                if (shouldSetError) {
                    tagComboBox.setComponentError(
                            new ErrorMessage() {
                                @Override
                                public ErrorLevel getErrorLevel() {
                                    return ErrorLevel.ERROR;
                                }

                                @Override
                                public String getFormattedHtmlMessage() {
                                    return "Tag is required";
                                }
                            }
                    );
                } else {
                    tagComboBox.setComponentError(null);
                }
            }
        }

        /**
         * The checkbox part compares the live binder bean with the snapshot. The tag-name part
         * compares the names recorded in the binder bean at the last search with the names that
         * the selection handlers write into the bean field.
         */
        private boolean isDeviceFilterConfigModified() {
            DeviceFilterConfigBean binderBean = binder.getBean();

            return binderBean.isSearchAllDevices() != bean.isSearchAllDevices()
                    || binderBean.isSearchTaggedDevices() != bean.isSearchTaggedDevices()
                    || !binderBean.getSelectedTagNames().equals(bean.getSelectedTagNames());
        }

        /**
         * Checking all-devices turns off tag mode and its controls and clears the tag error.
         * Unchecking it is undone, so one option always stays selected.
         */
        private void searchAllDevicesOnValueChange(HasValue.ValueChangeEvent<Boolean> event) {
            setListenersEnabled(false);

            setTagNameComboBoxError(false);

            Boolean enabled = event.getValue();

            if (Boolean.TRUE.equals(enabled)) {
                searchByTagsCheckBox.setValue(false);
                tagComboBox.setEnabled(false);
                tagWidgetContainer.setEnabled(false);
                tagNameComboBoxBinding.getField().setRequiredIndicatorVisible(false);
            }
            //Don't change -> should be always checked
            else {
                searchAllDevicesCheckBox.setValue(true);
            }

            setListenersEnabled(true);
        }

        /**
         * Checking tag mode turns off all-devices, enables the tag controls and marks the combo
         * box as required. Unchecking is undone in the same radio-style way.
         */
        private void searchByTagsOnValueChange(HasValue.ValueChangeEvent<Boolean> event) {
            setListenersEnabled(false);

            if (tagComboBox.getComponentError() != null) {
                setTagNameComboBoxError(true);
            }

            Boolean enabled = event.getValue();

            if (Boolean.TRUE.equals(enabled)) {
                searchAllDevicesCheckBox.setValue(false);
                tagComboBox.setEnabled(true);
                tagWidgetContainer.setEnabled(true);
                tagNameComboBoxBinding.getField().setRequiredIndicatorVisible(true);
                tagNameComboBoxBinding.asRequired("Tag is required");
            }
            //Don't change -> should be always checked
            else {
                searchByTagsCheckBox.setValue(true);
            }

            setListenersEnabled(true);
        }

        /**
         * Moves the chosen tag from the combo box into a TagWidget and records its name. The
         * entity is looked up again by name before it is removed from the local item set.
         */
        private void onTagNameValueChangeAction(HasValue.ValueChangeEvent<TagEntity> event) {
            if (Objects.nonNull(event.getValue())) {
                String selectedTagName = event.getValue().getName();
                if (Objects.nonNull(selectedTagName)) {
                    setTagNameComboBoxError(false);
                    removeFromTagComboBox(getDravevanApi().getTagService().findByName(selectedTagName));
                    tagWidgetContainer.add(new TagWidget(selectedTagName));
                    selectedTagNames.add(selectedTagName);
                    deviceFilterConfigWidget.getUI().focus();

                    // Updates the tag names in the bean field and rechecks export and send right
                    // away, since tag selection does not go through the binder's listeners.
                    this.bean.setSelectedTagNames(new HashSet<>(selectedTagNames));
                    resultViewWidget.enableControls(shouldEnableControls());
                }
            }
        }

        /**
         * A chip for one selected tag. Clicking it removes the name from the selection, updates
         * the bean field, rechecks export and send, removes the chip and returns the tag to the
         * combo box.
         */
        private class TagWidget extends CustomComponent {
            private static final long serialVersionUID = -7065408664594471241L;

            private final String tagName;

            private TagWidget(final @NonNull String tagName) {
                this.tagName = tagName;
                this.setSizeUndefined();
                setCompositionRoot(new MHorizontalLayout()
                                           .withStyleName("padding")
                                           .withSpacing(false)
                                           .withUndefinedWidth()

                                           .add(new MButton()
                                                        .withDescription(tagName)
                                                        .withIcon(VaadinIcons.CLOSE)
                                                        .withCaption(getTagNameCaption(tagName))
                                                        .withStyleName("icon-only")
                                                        .withListener((Button.ClickListener & Serializable) event -> {
                                                            selectedTagNames.remove(tagName);

                                                            bean.setSelectedTagNames(new HashSet<>(selectedTagNames));
                                                            resultViewWidget.enableControls(shouldEnableControls());

                                                            tagWidgetContainer.removeComponent(this);
                                                            addToTagComboBox(getDravevanApi().getTagService().findByName(tagName));
                                                        }))
                );
            }

            public String getTagName() {
                return tagName;
            }
        }

        /**
         * Plain state holder used both as the live binder bean and as the snapshot. Only the two
         * checkbox values go through the binder, while the tag names are set directly.
         */
        private class DeviceFilterConfigBean {
            private boolean searchAllDevices;
            private boolean searchTaggedDevices;

            private Collection<String> selectedTagNames = new HashSet<>();

            public boolean isSearchAllDevices() {
                return searchAllDevices;
            }

            public boolean isSearchTaggedDevices() {
                return searchTaggedDevices;
            }

            public Collection<String> getSelectedTagNames() {
                return selectedTagNames;
            }

            public void setSearchAllDevices(final boolean searchAllDevices) {
                this.searchAllDevices = searchAllDevices;
            }

            public void setSearchTaggedDevices(final boolean searchTaggedDevices) {
                this.searchTaggedDevices = searchTaggedDevices;
            }

            public void setSelectedTagNames(final Collection<String> selectedTagNames) {
                this.selectedTagNames = selectedTagNames;
            }
        }
    }

    /**
     * Search term input with regex and invert options. The widget also creates the view's shared
     * search button and text field. It supplies the search specification for each request and
     * records a snapshot of the term and options.
     */
    private class SearchConfigWidget extends MVerticalLayout {

        private static final long serialVersionUID = 7327543082636370542L;

        private static final int SEARCH_TEXT_MAX_LENGTH = 2048;

        private final MCheckBox regexCheckBox, invertSearchCheckBox;

        private final BeanValidationBinder<SearchConfigBean> binder = new BeanValidationBinder<>(SearchConfigBean.class);
        private final SearchConfigBean bean = new SearchConfigBean();

        private SearchConfigWidget() {
            this.regexCheckBox = (MCheckBox) new MCheckBox("Regular expression search")
                    .withStyleName("margin-top", "m");

            this.invertSearchCheckBox = (MCheckBox) new MCheckBox("Invert search")
                    .withStyleName("margin-top", "m");

            // The button starts disabled and is enabled by the text listener while the field is
            // non-empty.
            searchButton = (MButton) new MButton("Search")
                    .withEnabled(false)
                    .withStyleName("to-right")
                    .withListener((Button.ClickListener & Serializable) event -> ConfigSearchView.this.triggerSearch());


            // Must come after searchButton is assigned, because the shortcut is registered on that
            // button.
            registerSearchShortcutListener();

            searchTextField = (MTextField) new MTextField()
                    .withWidth(400, Sizeable.Unit.PIXELS)
                    .addTextChangeListener(
                    (HasValue.ValueChangeListener<String> & Serializable) event -> searchButton.setEnabled(StringUtils.isNotEmpty(event.getValue()))
            );
            searchTextField.focus();
            // Caps the length of the entered search text
            searchTextField.setMaxLength(SEARCH_TEXT_MAX_LENGTH);

            // The term and both checkboxes are bound, so editing any of them after a search
            // disables export and send through shouldEnableControls.
            binder.forField(searchTextField)
                    .bind(SearchConfigBean::getSearchText, SearchConfigBean::setSearchText);

            binder.forField(regexCheckBox)
                    .bind(SearchConfigBean::isRegexSearch, SearchConfigBean::setRegexSearch);

            binder.forField(invertSearchCheckBox)
                    .bind(SearchConfigBean::isInvertSearch, SearchConfigBean::setInvertSearch);

            binder.addValueChangeListener((HasValue.ValueChangeListener<?> & Serializable) event -> resultViewWidget.enableControls(shouldEnableControls()));

            binder.setBean(new SearchConfigBean());

            // Explains invert search in a popup with no footer, opened by the "What does this do?"
            // link-styled button.
            ConfirmDialogPopupV3 dialogPopup = new ConfirmDialogPopupV3(
                    ConfirmDialogPopupV3.Configuration.builder()
                            .title("Invert search")
                            .descriptionLayout(
                                    new MCssLayout()
                                            .add(new MLabel(
                                                    "Enabling this will show only the configs that do not contain the searched expression." +
                                                            "In the case of regexp search, only configs that do not match the regex will be shown."
                                            )))
                            .withFooter(false)
                            .build()
            );

            // Opens the configured syntax help address in a new browser tab.
            Link configSearchSyntaxHelpLink = new Link("(Search syntax help)", new ExternalResource(documentationProperties.getConfigSearchSyntaxHelpLink()));
            configSearchSyntaxHelpLink.setTargetName("_blank");
            configSearchSyntaxHelpLink.addStyleNames("padding-left", "l", "font-small");

            withSpacing(false)
                    .withStyleName("padding", "m")
                    .withUndefinedWidth()
                    .withMargin(false)

                    .add(new MLabel("Search current device configurations for:")
                                 .withStyleName("bold")
                    )

                    .add(new MCssLayout()
                                 .withFullWidth()
                                 .add(ConfigSearchView.this.searchTextField.withStyleName("margin-top", "m"))
                                 .add(new MCssLayout().withWidth("10px").withHeight("10px"))
                                 .add(ConfigSearchView.this.searchButton.withStyleName("margin-top", "m"))
                    )

                    .add(new MCssLayout()
                                 .withFullWidth()
                                 .add(new MVerticalLayout()
                                              .withSpacing(false)
                                              .withMargin(false)
                                              .withUndefinedWidth()
                                              .withStyleName("padding-right","l", "u-position-relative")
                                              .add(regexCheckBox)
                                              .add(configSearchSyntaxHelpLink)
                                 )
                                 .add(new MVerticalLayout()
                                              .withSpacing(false)
                                              .withMargin(false)
                                              .withUndefinedWidth()
                                              .add(invertSearchCheckBox)
                                              .add(new MButton("(What does this do?)")
                                                                 .withStyleName("padding-left", "l", "font-small")
                                                                 .withStyleName("link")
                                                                 .withListener((Button.ClickListener & Serializable) e -> dialogPopup.show())
                                              )
                                 )
                                 .add(dialogPopup)
                    );
        }

        /**
         * Builds the specification from the current field values, with the configured default
         * context size cast to int. It then records them as the snapshot.
         */
        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder) {
            requestBuilder.searchSpecification(
                    SearchSpecification.builder()
                            .searchTerm(searchTextField.getValue())
                            .isRegexSearch(regexCheckBox.getValue())
                            .isInvertSearch(invertSearchCheckBox.getValue())
                            .contextLinesSize((int) uiProperties.getConfigSearch().getContextLinesSize())
                            .build()
            );

            binder.writeBeanIfValid(this.bean);
        }

        /**
         * Same as the other overload, except the context size comes from the given export options.
         */
        private void addSearchParameters(BackupSearchRequest.BackupSearchRequestBuilder requestBuilder, final SearchExportOptions options) {
            requestBuilder.searchSpecification(
                    SearchSpecification.builder()
                            .searchTerm(searchTextField.getValue())
                            .isRegexSearch(regexCheckBox.getValue())
                            .isInvertSearch(invertSearchCheckBox.getValue())
                            .contextLinesSize(options.getContextSize())
                            .build()
            );

            binder.writeBeanIfValid(this.bean);
        }

        /**
         * Check if search parameters were modified
         *
         * @return {@code true} if was configured search parameters were modified
         */
        private boolean isSearchConfigModified() {
            return !Objects.equals(binder.getBean().getSearchText(), this.bean.getSearchText())
                    || binder.getBean().isRegexSearch() != bean.isRegexSearch()
                    || binder.getBean().isInvertSearch() != bean.isInvertSearch();

        }

        /**
         * Plain state holder used both as the binder's live bean and as the snapshot compared by
         * isSearchConfigModified.
         */
        private class SearchConfigBean {
            private String searchText;
            private boolean regexSearch;
            private boolean invertSearch;

            public String getSearchText() {
                return searchText;
            }

            public boolean isRegexSearch() {
                return regexSearch;
            }

            public boolean isInvertSearch() {
                return invertSearch;
            }

            public void setSearchText(final String searchText) {
                this.searchText = searchText;
            }

            public void setRegexSearch(final boolean regexSearch) {
                this.regexSearch = regexSearch;
            }

            public void setInvertSearch(final boolean invertSearch) {
                this.invertSearch = invertSearch;
            }
        }
    }

    /**
     * Identifies one issued request. Callbacks compare instances by reference, so two wrappers
     * holding equal requests still count as different searches. pageRequest tells
     * handleSearchResult whether to render a page or a whole new result.
     */
    private static class RequestWrapper {

        private final BackupSearchRequest request;
        private boolean pageRequest;

        RequestWrapper(final BackupSearchRequest request) {
            this.request = request;
        }

        public BackupSearchRequest getRequest() {
            return request;
        }

        public boolean isPageRequest() {
            return pageRequest;
        }

        public void setPageRequest(final boolean pageRequest) {
            this.pageRequest = pageRequest;
        }
    }

}
