/*
 * Shows a diff of two backups together with a bar of display options. diff stores the two ids and
 * a fresh OptionWidget, then doDiff loads both backups through the backup endpoint. It can mask
 * each backup's ignored dynamic content, orders the pair by create time, and picks a unified or
 * split container. It builds a renderer context from the options and swaps the result into the
 * panel's vertical layout. Any option change reruns doDiff with the stored ids. The send button
 * starts an asynchronous send of the same pair and reports the outcome through the UI's access
 * mechanism.
 */
package net.dravevan.ui.widget.diff;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Notification;
import com.vaadin.ui.RadioButtonGroup;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.backup_diff_send.BackupDiffSendCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupGetCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.BackupReduction;
import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan._new.ui.DravevanUI;
import net.dravevan._new.ui.utils.DravevanUtilsJS;
import net.dravevan.business.backup.filters.dynamic.UserDefinedDynamicFilterApplier;
import net.dravevan.business.diff2.renderer.impl.common.html.HtmlDiffRendererContext;
import net.dravevan.business.diff2.renderer.impl.common.html.color.vaadin.ThemeColorScheme;
import net.dravevan.business.notifications.senders.DiffSendOptions;
import net.dravevan.business.notifications.senders.SenderType;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.common.lang.Identity;
import net.dravevan.common.ui.UiUtils;
import net.dravevan.common.ui.html.element.DivElement;
import net.dravevan.common.ui.html.element.TextElement;
import net.dravevan.common.ui.html.element.brs.LineBreakElement;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.backup.BackupEntityDescriptor;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.dto.NotificationSendResult;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.notification.NotificationSendResultRepresentation;
import net.dravevan.ui.widget.sender.SendNotificationForm;
import net.dravevan.ui.widget.sender.SendNotificationPopup;

import org.springframework.util.concurrent.ListenableFuture;
import org.vaadin.viritin.button.MButton;
import org.vaadin.viritin.fields.MCheckBox;
import org.vaadin.viritin.layouts.MCssLayout;
import org.vaadin.viritin.layouts.MPanel;
import org.vaadin.viritin.layouts.MVerticalLayout;

/**
 * Vaadin widget which extends CustomComponent and wraps the whole UI for Diff widget: - controls, info and the
 * {@link HtmlDiffRendererContext} content
 */
@EqualsAndHashCode(callSuper = false)
public class DiffWidget extends CustomComponent {

  private static final long serialVersionUID = 201493932624666809L;

  private final DravevanApi dravevanApi;
  /**
   * Taken once from the current UI; its account id scopes every backup query, and each endpoint
   * call receives a copy of it.
   */
  private final DravevanUser dravevanUser;

  /**
   * Null until diff is first called; doDiff reads every choice from it, so doDiff must not run
   * before diff.
   */
  private OptionWidget options;
  /**
   * Rebuilt on every doDiff for the current original and revised backups.
   */
  private DiffEntityInfoWidget origInfoWidget;
  private DiffEntityInfoWidget revInfoWidget;

  /**
   * Kept so option changes and the send popup can reload the same pair; the order of the two ids
   * does not decide which backup is the original.
   */
  private Long backupOneId;
  private Long backupTwoId;

  /**
   * Must run on a thread where a current DravevanUI exists. The user is captured once, here.
   */
  public DiffWidget(@NonNull DravevanApi dravevanApi) {
    this.dravevanApi = dravevanApi;
    this.dravevanUser = DravevanUI.getCurrent().getDravevanUser();

    // getMainLayout casts this panel's content back to MVerticalLayout, so the
    // panel-around-vertical-layout structure must stay as it is.
    setCompositionRoot(new MPanel().withStyleName("diff-widget").withContent(new MVerticalLayout()));
  }

  private MVerticalLayout getMainLayout() {
    return (MVerticalLayout) ((MPanel) this.getCompositionRoot()).getContent();
  }

  public void diff(@NonNull Long backupOneId, @NonNull Long backupTwoId) {

    this.backupOneId = backupOneId;
    this.backupTwoId = backupTwoId;

    // Each call replaces the options bar, so choices go back to their defaults: unified mode, only
    // changed lines on, empty lines not ignored, dynamic content filtered.
    options = new OptionWidget();

    doDiff();
  }

  private void doDiff() {

    //--------------------
    // Get backup contents
    //--------------------
    List<BackupEntity> backups = getBackups(options.isFilterDynamicContent());

    // An empty list from a failed query (already notified) or a missing backup stops here, leaving
    // any previous diff on screen.
    if (backups.size() != 2) {
      UiUtils.showSanitizedNotification(
          "Error",
          "Backup does not exists",
          Notification.Type.WARNING_MESSAGE);
      return;
    }

    // Order backups by downloaded timestamps -> the older one is considered "original" text
    BackupEntity originalBackup;
    BackupEntity revisedBackup;
    // With equal timestamps the else branch runs, so, e.g., times 100 and 100 make the backup at
    // index 1 the original.
    if (backups.get(0).getCreateTime() < backups.get(1).getCreateTime()) {
      originalBackup = backups.get(0);
      revisedBackup = backups.get(1);
    } else {
      originalBackup = backups.get(1);
      revisedBackup = backups.get(0);
    }


    // Only unified mode asks the renderer to prefix changed lines; split mode leaves them
    // unprefixed.
    boolean prefixed = false;
    DiffContainer diffContainer;
    if (options.isUnified()) {
      diffContainer = new UnifiedDiffContainer();
      prefixed = true;
    } else {
      diffContainer = new SplitDiffContainer();
    }

    //---------- Info widget creation
    this.origInfoWidget = new DiffEntityInfoWidget(originalBackup);
    this.revInfoWidget = new DiffEntityInfoWidget(revisedBackup);
    // Info widgets are added before render so each side's header is in place when the lines are
    // drawn.
    diffContainer.addOriginalLinesInfo(origInfoWidget);
    diffContainer.addRevisedLinesInfo(revInfoWidget);

    //-------------------------
    // Diff and Diff rendering
    //-------------------------

    HtmlDiffRendererContext context = new HtmlDiffRendererContext.Builder()
        .colorScheme(new ThemeColorScheme())
        .filterDynamicContent(options.isFilterDynamicContent())
        .contextSize((options.isShowOnlyChangedLines() ? 2 : -1))
        .ignoreEmptyLines(options.isIgnoreEmptyLines())
        .changeLinesByBlock(true)
        .changePrefixed(prefixed)
        .build();


    // The context above maps "only changed lines" to a context size of 2 and otherwise to -1, and
    // always groups changed lines by block.
    diffContainer.render(originalBackup, revisedBackup, context);

    //--------------------------------
    // Set content to the root element
    //--------------------------------

    MVerticalLayout mainLayout = getMainLayout();
    // Clearing first stops each rerun from stacking another options bar and diff under the old
    // ones. The same options instance is added back, so the user's current choices survive the
    // rebuild.
    mainLayout.removeAllComponents();
    mainLayout.add(options);
    mainLayout.add(diffContainer);
  }

  /**
   * Fetches both backups in one call scoped to the user's account, requesting only id, create
   * time, content bytes, device and type. A ServiceException is shown as a warning and turned into
   * an empty list, which callers treat as a missing backup.
   */
  private List<BackupEntity> getBackups(boolean filterDynamicContent) {

    BackupEntityDescriptor entityDescriptor = BackupEntityDescriptor.builder()
        .id(FieldDescriptor.fetch())
        .createTime(FieldDescriptor.fetch())
        .bytesBackup(FieldDescriptor.fetch())
        .device(FieldDescriptor.fetch())
        .type(FieldDescriptor.fetch())
        .build();

    // Both ids go into the same reduction so that a single query fetches the pair.
    BackupReduction backupReduction = BackupReduction.builder()
        .backupId(backupOneId)
        .backupId(backupTwoId)
        .build();

    BackupGetCommand command = BackupGetCommand.builder()
        .accountIdentity(Identity.of(dravevanUser.getAccount().getId()))
        .entityDescriptor(entityDescriptor)
        .backupReduction(backupReduction)
        .build();

    try {

      List<BackupEntity> backups = dravevanApi.getBackupEndpoint().getBackups(command, dravevanUser.copy());

      // filtering needs both backups; callers report a missing one
      if (!filterDynamicContent || backups.size() != 2) {
        return backups;
      }

      return applyIgnoredDynamicFiltersOnBackups(backups);

    } catch (ServiceException e) {
      UiUtils.showSanitizedNotification(
          "Error",
          e.getMessage(),
          Notification.Type.WARNING_MESSAGE);

      return Collections.emptyList();
    }
  }

  /**
   * Filters are looked up per device: when both backups share a device, its ignored filters are
   * fetched once and used for both; otherwise each backup gets its own device's set. The backups
   * are changed in place and the same list is returned.
   */
  private List<BackupEntity> applyIgnoredDynamicFiltersOnBackups(List<BackupEntity> backups) {

    Long deviceId1 = backups.get(0).getDevice().getId();
    Long deviceId2 = backups.get(1).getDevice().getId();

    // Long.equals compares values, where == would compare boxed references.
    if (deviceId1.equals(deviceId2)) {

      Set<DeviceDynamicBackupFilterDto> ignoredDynamicBackupFiltersForDevice = getIgnoredDynamicBackupFiltersForDevice(deviceId1);

      applyIgnoredDynamicFiltersOnSingleBackup(backups.get(0), ignoredDynamicBackupFiltersForDevice);
      applyIgnoredDynamicFiltersOnSingleBackup(backups.get(1), ignoredDynamicBackupFiltersForDevice);
    } else {
      applyIgnoredDynamicFiltersOnSingleBackup(backups.get(0), getIgnoredDynamicBackupFiltersForDevice(deviceId1));
      applyIgnoredDynamicFiltersOnSingleBackup(backups.get(1), getIgnoredDynamicBackupFiltersForDevice(deviceId2));
    }

    return backups;
  }

  /**
   * Asks only for filters of type IGNORED; other filter types for the device are not applied here.
   */
  private Set<DeviceDynamicBackupFilterDto> getIgnoredDynamicBackupFiltersForDevice(Long deviceId) {
    return dravevanApi
        .getBackupService()
        .getDeviceDynamicBackupFilters(
            DeviceDynamicBackupFiltersGetCommand
                .builder()
                .deviceId(deviceId)
                .dynamicBackupFilterType(BackupFilterType.IGNORED)
                .build());
  }

  private void applyIgnoredDynamicFiltersOnSingleBackup(BackupEntity backup, Set<DeviceDynamicBackupFilterDto> ignoredFilters) {

    UserDefinedDynamicFilterApplier filterApplier = UserDefinedDynamicFilterApplier
        .builder()
        .filteredTextRepresentation("<-filtered->")
        .filters(ignoredFilters)
        .build();

    // The content is replaced with the applier's output, using "<-filtered->" as the replacement
    // text. Both new String(bytes) and getBytes() use the platform default charset.
    backup.setBytesBackup(filterApplier.filterDynamicContent(new String(backup.getBytesBackup())).getBytes());
  }

  @Override
  public void attach() {
    super.attach();
    // Runs after super.attach so the widget is attached to its parent before the resize listener
    // is registered for that parent.
    DravevanUtilsJS.registerDiffWidgetResizeListener(getParent());
  }

  /**
   * A non-static inner class, so its listeners and send callback can call the enclosing widget's
   * doDiff and getBackups and use its API and user.
   */
  @EqualsAndHashCode(callSuper = false)
  private class OptionWidget extends CustomComponent {

    private static final long serialVersionUID = -4699466337856987138L;

    private static final String UNIFIED_MODE = "Unified";
    private static final String SPLIT_MODE = "Split";

    private final RadioButtonGroup<String> modesOptionGroup;
    private final MCheckBox onlyChangedCheckBox;
    private final MCheckBox ignoreEmptyLinesCheckBox;
    private final MCheckBox filterDynamicContentCheckBox;
    private final SendNotificationPopup sendDiffPopup;

    /**
     * The lambdas are cast to intersection types with Serializable so that Vaadin can serialize
     * the session holding these listeners.
     */
    @SuppressWarnings("serial")
    private OptionWidget() {

      //------------------------------------------------------
      // Configure ValueChangeListeners, popups and its forms
      //------------------------------------------------------

      HasValue.ValueChangeListener<Boolean> checkBoxValueChangeListener =
          (HasValue.ValueChangeListener<Boolean> & Serializable) event -> doDiff();
      // Toggling any checkbox or switching the mode reruns doDiff, which rebuilds the whole diff
      // from the stored ids.
      HasValue.ValueChangeListener<String> optionGroupValueChangeListener =
          (HasValue.ValueChangeListener<String> & Serializable) event -> doDiff();

      sendDiffPopup = new SendNotificationPopup(
          dravevanApi.getNotificationService(),
          SendNotificationForm.Configuration
              .builder()
              .supportSender(SenderType.EMAIL)
              .supportSender(SenderType.SLACK)
              .setFormCaption(true)
              .formCaption("Send diff")
              .descriptionHtml("Please select senders to send diff.")
              .build(),
          (senderTargets) -> {

            // Sends the current "only changed lines", "ignore empty lines" and "filter dynamic
            // content" choices, with the third argument fixed to true.
            DiffSendOptions options = new DiffSendOptions(
                isShowOnlyChangedLines(),
                isIgnoreEmptyLines(),
                true,
                isFilterDynamicContent());
            // The send options get a context size of null when only changed lines are shown, and 0
            // when all lines are shown.
            options.setContextSize(isShowOnlyChangedLines() ? null : 0);

            // The backups are reloaded so the send can confirm both still exist and order them;
            // the command itself carries only their ids.
            List<BackupEntity> backups = getBackups(isFilterDynamicContent());

            if (backups.size() != 2) {
              UiUtils.showSanitizedNotification(
                  "Error",
                  "Backup does not exists",
                  Notification.Type.WARNING_MESSAGE);
              return;
            }

            // Order backups by downloaded timestamps -> the older one is considered "original" text
            BackupEntity originalBackup;
            BackupEntity revisedBackup;
            // Uses the same ordering rule as doDiff, so the sent diff treats the same backup as
            // the original as the one on screen.
            if (backups.get(0).getCreateTime() < backups.get(1).getCreateTime()) {
              originalBackup = backups.get(0);
              revisedBackup = backups.get(1);
            } else {
              originalBackup = backups.get(1);
              revisedBackup = backups.get(0);
            }

            // The send runs asynchronously and returns at once; the outcome arrives through the
            // callbacks below.
            ListenableFuture<NotificationSendResult> future = dravevanApi.getBackupEndpoint().sendBackupDiff(
                BackupDiffSendCommand.builder()
                    .senderTargets(senderTargets)
                    .originalBackupIdentity(Identity.of(originalBackup.getId()))
                    .revisedBackupIdentity(Identity.of(revisedBackup.getId()))
                    .options(options)
                    .build(),
                dravevanUser.copy());
            // The callbacks run outside the UI request, so each notification is wrapped in
            // UiUtils.accessUi with the component's UI, which is looked up when the callback
            // fires.
            future.addCallback(
                result -> UiUtils.accessUi(getUI(),
                    () -> {
                      UiUtils.showSanitizedNotification(
                          "Diff send result",
                          NotificationSendResultRepresentation.toHtml(result),
                          Notification.Type.ASSISTIVE_NOTIFICATION);
                    }),
                ex -> UiUtils.accessUi(getUI(),
                    () -> {
                      UiUtils.showSanitizedNotification(
                          "Warning",
                          new DivElement()
                              .withContent(TextElement.of("Something went wrong :( "))
                              .withContent(new LineBreakElement())
                              .withContent(TextElement.of("Couldn't execute send Backup diff"))
                              .withContent(new LineBreakElement())
                              .withContent(TextElement.of("Please check the log file for more details")),
                          Notification.Type.WARNING_MESSAGE);

                    }));
          });

      //-------------------------------------------------------
      // Layout: RadioButtons
      //-------------------------------------------------------

      this.modesOptionGroup = new RadioButtonGroup<>();

      // A HashSet has no defined iteration order, so the order in which the two modes are listed
      // is not fixed.
      Set<String> optionGroupItems = new HashSet<>();
      optionGroupItems.add(UNIFIED_MODE);
      optionGroupItems.add(SPLIT_MODE);
      modesOptionGroup.setItems(optionGroupItems);
      // The default is selected before the listener is added, so setting it does not trigger an
      // early doDiff.
      modesOptionGroup.setSelectedItem(UNIFIED_MODE);
      modesOptionGroup.addStyleName("horizontal");
      modesOptionGroup.addValueChangeListener(optionGroupValueChangeListener);

      //-------------------------------------------------------
      // Layout: Checkboxes
      //-------------------------------------------------------

      this.onlyChangedCheckBox = new MCheckBox().withCaption("Only changed lines").withValue(true)
          .withValueChangeListener(checkBoxValueChangeListener);

      // No initial value is set, so this box starts unchecked. As with the others, the listener is
      // attached after any initial value, so building the bar fires no rediff.
      this.ignoreEmptyLinesCheckBox = new MCheckBox().withCaption("Ignore empty lines")
          .withValueChangeListener(checkBoxValueChangeListener);

      this.filterDynamicContentCheckBox = new MCheckBox().withCaption("Filter dynamic content").withValue(true)
          .withValueChangeListener(checkBoxValueChangeListener);

      //---------------------------------------------------------------
      // Layout: Combine buttons, checkboxes and open/send diff button
      //---------------------------------------------------------------

      setCompositionRoot(
          new MCssLayout()
              .withFullWidth()
              .withStyleName("controls")
              .add(modesOptionGroup)
              .add(new MCssLayout().withWidth("1px").withStyleName("separator-horizontal"))
              .add(onlyChangedCheckBox)
              .add(ignoreEmptyLinesCheckBox)
              .add(filterDynamicContentCheckBox)
              .add(new MButton().withCaption("Send diff").withListener((Button.ClickListener & Serializable) event -> {
                // Only shows the popup; the send callback passed to it in the constructor does the
                // actual work.
                openSendPopup();
              }))
              .add(sendDiffPopup));
    }

    private boolean isUnified() {
      // True only while "Unified" is selected; any other state renders the split view.
      return modesOptionGroup.isSelected(UNIFIED_MODE);
    }

    private boolean isShowOnlyChangedLines() {
      return onlyChangedCheckBox.getValue();
    }

    private boolean isIgnoreEmptyLines() {
      return ignoreEmptyLinesCheckBox.getValue();
    }

    private boolean isFilterDynamicContent() {
      return filterDynamicContentCheckBox.getValue();
    }

    private void openSendPopup() {
      sendDiffPopup.setPopupVisible(true);
    }
  }
}
