/*
 * Collects CSS class names as string constants, implicitly public, static and final, so Java code
 * and stylesheets share one spelling. It extends a parent interface with the same simple name, so
 * code using this interface also sees the parent's constants. A constant declared here with a name
 * the parent also uses hides the parent's constant. AbstractWizardView applies the wizard header
 * entries and TextFragment applies the matching-words entry.
 */
package net.dravevan._new.ui;

public interface Css extends net.dravevan.common.ui.Css {

    /**
     * Only the string value reaches the browser: renaming a constant touches only Java code, while
     * changing a value needs every stylesheet selector for it changed too.
     */
    String Z_INDEX_20000 = "z-index-20000";

    String STRIKE_THROUGH = "strike-through";

    String TILE = "tile";

    String TILE_CONTAINER = "tile-container";

    String HOSTNAME_FIELD = "hostname-field";

    String LAZY_ROWS_WIDGET = "lazy-rows-widget";

    /**
     * Left and right are separate classes, so a component can carry either, both or neither.
     */
    String WHITE_SPACE_LEFT = "white-space-left";

    String WHITE_SPACE_RIGHT = "white-space-right";

    //
    // Wizard related
    //

    String WIZARD = "wizard";

    /**
     * AbstractWizardView puts WIZARD on the view, WIZARD_HEADER on the header column,
     * WIZARD_HEADER_CONTENT on the step's description layout and WIZARD_HEADER_BG on an empty
     * layout placed after it.
     */
    String WIZARD_HEADER = "wizard-header";

    String WIZARD_HEADER_CONTENT = "wizard-header-content";

    String WIZARD_HEADER_BG = "wizard-header-bg";

    /**
     * AbstractWizardView does not apply the body classes itself, since buildBody is left to each
     * step view.
     */
    String WIZARD_BODY = "wizard-body";

    String WIZARD_BODY_DESCRIPTION = "wizard-body-description";

    //
    // Boot steps
    //

    String BOOT = "boot";

    String BOOT_STEP = "boot-step";

    String BOOT_STEP_STATE_INDICATOR = "boot-step-state-indicator";

    String DIFF_WIDGET = "diff-widget";

    String SEND_NOTIFICATION_POPUP = "send-notification-popup";

    /**
     * The DIFF_TABLE_ values are split by role: font, border and background for the table,
     * separate ones for line numbers, and for added, removed and changed lines both a line class
     * and a TEXT_ class.
     */
    String DIFF_TABLE_FONT_COLOR = "diff-table-font-color";

    String DIFF_TABLE_BORDER_COLOR = "diff-table-border-color";

    String DIFF_TABLE_BACKGROUND_COLOR = "diff-table-background-color";

    String DIFF_TABLE_LINE_NUMBER_FONT_COLOR = "diff-table-line-number-font-color";

    String DIFF_TABLE_LINE_NUMBER_BACKGROUND_COLOR = "diff-table-line-number-background-color";

    String DIFF_TABLE_ADD_BACKGROUND_COLOR = "diff-table-add-background-color";

    String DIFF_TABLE_TEXT_ADD_BACKGROUND_COLOR = "diff-table-text-add-background-color";

    String DIFF_TABLE_REMOVE_BACKGROUND_COLOR = "diff-table-remove-background-color";

    String DIFF_TABLE_TEXT_REMOVE_BACKGROUND_COLOR = "diff-table-text-remove-background-color";

    String DIFF_TABLE_CHANGE_BACKGROUND_COLOR = "diff-table-change-background-color";

    String DIFF_TABLE_TEXT_CHANGE_COLOR = "diff-table-text-change-color";

    String DIFF_TABLE_SEPARATOR_BACKGROUND_COLOR = "diff-table-separator-background-color";

    String DIFF_TABLE_VOID_BACKGROUND_COLOR = "diff-table-void-background-color";

    /**
     * Here, and in DASHBOARD_TILE_CONTAINER and ADDRESS_IMPORT_LIST_WIDGET below, the value is not
     * the constant's name in kebab case, so a stylesheet must use the value.
     */
    String LICENSE_KEY_INPUT_CONTAINER = "license-settings-container";

    String LICENSE_ERROR_VIEW = "license-error-view";

    String DASHBOARD_TILE_CONTAINER = "dashboard";

    String PUSH_HISTORY_WINDOW = "push-history-window";

    String BACKUP_VIEW = "backup-view";

    String BACKUP_WINDOW = "backup-window";

    String GRID_MULTI_DEVICE_SELECTION_COLOR_ONE = "grid-multi-device-selection-color-one";

    String GRID_MULTI_DEVICE_SELECTION_COLOR_TWO = "grid-multi-device-selection-color-two";

    String BACKUP_FILTER_WINDOW = "backup-filter-window";

    String ADDRESS_IMPORT_LIST_WIDGET = "address-list-import-widget";

    String CSV_IMPORT_WIDGET = "csv-import-widget";

    //
    // Sync connector
    //

    String SYNC_PRESET_PREVIEW = "sync-preset-preview";

    String SYNC_PRESET_WIDGET = "sync-preset-widget";

    String SYNC_PRESET_CREATION_WIDGET = "sync-preset-creation-widget";

    String SYNC_PRESET_DETAILED_WIDGET = "sync-preset-detailed-widget";

    String SINGLE_SYNC_RULE_LAYOUT = "single-sync-rule-layout";

    String MULTIPLE_SYNC_RULES_LAYOUT = "multiple-sync-rules-layout";

    String SYNC_RULE_ROW = "sync-rule-row";

    String SYNC_STATUS_LAYOUT = "sync-status-layout";

    String SHOW_PASSWORD_POPUP = "show-password-popup";


    String CONNECTOR = "connector";

    String CONNECTORS_SETTINGS = "connectors-settings";

    String NOTIFICATIONS_GROUP = "notifications-group";

    String SWITCH_ROW = "switch-row";

    String STACKPANEL_CONTENT = "stackpanel-content";

    String NOTIFICATION_SETTINGS_CONTAINER = "notification-settings-container";

    String SCHEDULED_TASKS_WINDOW = "scheduled-tasks-window";

    String CONFIG_SEARCH_MATCHING_LINE_BG = "config-search-matching-line-bg";

    /**
     * getHtmlString wraps matching fragments in a span with this class, so a change to the value
     * must reach every selector that highlights those matches.
     */
    String CONFIG_SEARCH_MATCHING_WORDS_BG = "config-search-matching-words-bg";

    String CONFIG_SEARCH_VIEW_RESULT_CONTAINER = "config-search-view-result-container";

    String CONFIG_SEARCH_RESULT_PAGINATOR_WRAPPER = "config-search-result-paginator-wrapper";

    String CONFIG_SEARCH_RESULT_EXPAND_WRAPPER = "config-search-result-expand-wrapper";

    String CONFIG_SEARCH_PAGINATOR_BUTTON = "config-search-paginator-button";

    String REGEX_ERROR_LAYOUT = "regex-error-layout";

    String REGEX_ERROR_MESSAGE = "regex-error-message";

    String NO_RESULT_MESSAGE = "no-result-message";

    String BUTTON_RIGHT = "button-right";

    String GRID_ROW_UNMANAGED = "grid-row-unmanaged";

    String GRID_ICON = "grid-icon";

    String ELLIPSIS = "ellipsis";

    String COMPONENT_WRAP_FULL_WIDTH = "component-wrap-full-width";

    String COMMENTS_WINDOW = "comments-window";

    String COMMENT_CLEAR_PADDING = "comment-clear-padding";

    String COMMENT_TEXT = "comment-text";

    /**
     * TAG_ACCOUNTS_WINDOW, TAG_DEVICES_WINDOW and DEVICE_TAGS_WINDOW drop the window suffix in
     * their values.
     */
    String TAG_ACCOUNTS_WINDOW = "tag-accounts";

    String TAG_DEVICES_WINDOW = "tag-devices";

    String DEVICE_TAGS_WINDOW = "device-tags";

    String PRESETS_WIDGET = "presets-widget";

    String PRESETS_CONTAINER = "presets-container";

    String PRESET_WRAPPER = "preset-wrapper";

    String PRESET = "preset";

    String PRESET_RENAME_WINDOW = "preset-rename-window";

    String SCAN_PREVIEW = "scan-preview";

    String SCAN_DETAILED = "scan-detailed";

    String SCAN_SETTINGS = "scan-settings";

    String SCAN_SCHEDULE = "scan-schedule";

    String SUBNETS_AREA = "subnets-area";

    String CONFIG_PUSH_PREVIEW = "config-push-preview";

    String CONFIG_PUSH_DETAILED = "config-push-detailed";

    String CONFIG_PUSH_CREATION = "config-push-creation";

    String CONFIG_PUSH_SETTINGS = "config-push-settings";

    /**
     * CONFIG_PUSH_RESULTS, CONFIG_PUSH_OUTPUT, CONFIG_PUSH_SCHEDULE and
     * CONFIG_PUSH_DEVICES_BINDING_WINDOW have values without the config-push prefix, so a selector
     * for results or output matches any element with that class, not only those in push views.
     */
    String CONFIG_PUSH_RESULTS = "results";

    String CONFIG_PUSH_OUTPUT = "output";

    String CONFIG_PUSH_SCHEDULE = "push-schedule";

    String CONFIG_PUSH_DEVICES_BINDING_WINDOW = "devices-binding-window";

    String CONFIG_PUSH_HELP_WINDOW = "config-push-help-window";

    String CONFIG_PUSH_TARGETS_WINDOW = "config-push-targets-window";

    String HELP_LAYOUT = "help-layout";

    String TERMINAL = "terminal";

    String CUSTOM_PUSH_PREVIEW_WIDGET = "custom-push-preview-widget";

    String CUSTOM_CONFIG_PUSH_SETTINGS = "custom-config-push-settings";

    String PUSH_LAZY_ROWS_WIDGET = "push-lazy-rows-widget";

    String ZONES_VIEW = "zones-view";

    String ZONE_WIDGET = "zone-widget";

    String ZONE_ACCESS_KEY_WINDOW = "zone-access-key-window";

    String ADD_FIRST_DEVICE_WIDGET = "add-first-device-widget";

    String DEVICE_INFO_POPUP_WIDGET = "device-info-popup-widget";

    String DEVICE_INFO_WINDOW = "device-info-window";

    String DEVICE_INFO_WIDGET = "device-info-widget";

    String DEVICE_BACKUP_FILTER_WINDOW = "device-backup-filter-window";

    String DEVICE_BACKUP_FILTER_WIDGET = "device-backup-filter-widget";

    String DEBUG_MODE_DOWNLOAD_LOG_BUTTON = "debug-mode-download-log-button";

    String DEBUG_MODE_DOWNLOAD_DEVICE_OUTPUT_BUTTON = "debug-mode-download-device-output-button";

    String DEBUG_MODE_DISABLED = "debug-mode-disabled";

    String DEBUG_MODE_ENABLED = "debug-mode-enabled";

    String ZONE_DELETE_POPUP = "zone-delete-popup";

    /**
     * This value ends in console-component, and the header title, content subtitle, content
     * container and action bar entries below use device-selection, device-content and widget-
     * values, so search stylesheets by these values, not by the DEVICE_VARIABLES_ names.
     */
    String DEVICE_VARIABLES_CONFIGURATION_WIDGET = "device-variables-console-component";

    String DEVICE_VARIABLES_WARNING_ICON_COMPONENT = "device-variables-warning-icon-component";

    String DEVICE_VARIABLES_OK_ICON_COMPONENT = "device-variables-ok-icon-component";

    String DEVICE_VARIABLES_HEADER_TITLE = "device-selection-header-title";

    String DEVICE_VARIABLES_CONTENT_SUBTITLE = "device-content-subtitle";

    String DEVICE_VARIABLES_WINDOW_CONTENT_CONTAINER = "widget-container-wrapper";

    String DEVICE_VARIABLES_WINDOW_ACTION_BAR = "widget-action-bar";

    String DEVICE_VARIABLES_WINDOW_HINT_BUTTON = "device-variables-hint-button";

    String DEVICE_VARIABLES_WINDOW_HINT_COLOR = "device-variables-hint-color";

    String DEVICE_VARIABLES_WINDOW_HINT_INNER = "device-variables-hint-inner";

    /**
     * The RESPONSIVE_CONSOLE_COMPONENT_ entries give the layout and the error state prefixed
     * values, while the container, lines and content use unprefixed input-console values.
     */
    String RESPONSIVE_CONSOLE_COMPONENT_CONTENT_LAYOUT = "responsive-console-component";

    String RESPONSIVE_CONSOLE_COMPONENT_INPUT_CONSOLE_CONTAINER = "input-console";

    String RESPONSIVE_CONSOLE_COMPONENT_INPUT_CONSOLE_LINES = "input-console-lines";

    String RESPONSIVE_CONSOLE_COMPONENT_INPUT_CONSOLE_CONTENT = "input-console-content";

    String RESPONSIVE_CONSOLE_COMPONENT_INPUT_CONSOLE_ERROR = "responsive-console-component-error";

}
