/*
 * Collects CSS class names as string constants in an interface that extends
 * net.dravevan.common.ui.Css, so this one type exposes both its own names and the inherited shared
 * ones. There are no methods or state, only implicitly public static final fields whose kebab-case
 * values are the class names themselves; a caller can write Css.TILE rather than repeat the
 * literal. Because each field is a compile-time constant, Java copies its value into every class
 * that reads it, so changing a value needs those classes recompiled, and each stylesheet selector
 * must change to the same text.
 */
package net.dravevan.ui;

/**
 * Generic logical css string constants
 */
public interface Css extends net.dravevan.common.ui.Css {
    
    /**
     * The value is only a class name; the number appears in the string alone, so any stacking
     * effect comes from the stylesheet rule that matches this class, not from this constant.
     */
    public final static String Z_INDEX_20000 = "z-index-20000";
    public final static String STRIKE_THROUGH = "strike-through";
    
    /**
     * TILE and TILE_CONTAINER share a prefix but are separate classes: CSS compares whole class
     * names, so a rule for tile does not match an element that carries only tile-container.
     */
    public final static String TILE = "tile";
    public final static String TILE_CONTAINER = "tile-container";
    
    public final static String HOSTNAME_FIELD = "hostname-field";
    public final static String LAZY_ROWS_WIDGET = "lazy-rows-widget";
    
    /* only appends ellipsis within div area without changing element */
    public final static String ELLIPSIS = "ellipsis";
    
    /* appends ellipsis and forces one line display */
    public final static String ELLIPSIS_AND_WRAP = "ellipsis-and-wrap";
    
    /**
     * Child values in the wizard group repeat the parent value plus a hyphenated suffix, for
     * example wizard-header-content under wizard-header, so keep that pattern when adding parts.
     */
    public final static String WIZARD = "wizard";
    public final static String WIZARD_HEADER = "wizard-header";
    public final static String WIZARD_HEADER_CONTENT = "wizard-header-content";
    public final static String WIZARD_HEADER_BG = "wizard-header-bg";
    public final static String WIZARD_BODY = "wizard-body";
    public final static String WIZARD_BODY_DESCRIPTION = "wizard-body-description";
    
    public final static String BOOT = "boot";
    public final static String BOOT_STEP = "boot-step";
    public final static String BOOT_STEP_STATE_INDICATOR = "boot-step-state-indicator";
    
    
    /**
     * The diff table names describe roles (font, border, line number, add, remove, change,
     * separator, void) rather than colours, so retheming changes only the matching stylesheet
     * rules and leaves these strings unchanged.
     */
    public final static String DIFF_WIDGET = "diff-widget";
    public final static String SEND_NOTIFICATION_POPUP = "send-notification-popup";
    public final static String DIFF_TABLE_FONT_COLOR = "diff-table-font-color";
    public final static String DIFF_TABLE_BORDER_COLOR = "diff-table-border-color";
    public final static String DIFF_TABLE_BACKGROUND_COLOR = "diff-table-background-color";
    public final static String DIFF_TABLE_LINE_NUMBER_FONT_COLOR = "diff-table-line-number-font-color";
    public final static String DIFF_TABLE_LINE_NUMBER_BACKGROUND_COLOR = "diff-table-line-number-background-color";
    public final static String DIFF_TABLE_ADD_BACKGROUND_COLOR = "diff-table-add-background-color";
    public final static String DIFF_TABLE_TEXT_ADD_BACKGROUND_COLOR = "diff-table-text-add-background-color";
    public final static String DIFF_TABLE_REMOVE_BACKGROUND_COLOR = "diff-table-remove-background-color";
    public final static String DIFF_TABLE_TEXT_REMOVE_BACKGROUND_COLOR = "diff-table-text-remove-background-color";
    public final static String DIFF_TABLE_CHANGE_BACKGROUND_COLOR = "diff-table-change-background-color";
    public final static String DIFF_TABLE_TEXT_CHANGE_COLOR = "diff-table-text-change-color";
    public final static String DIFF_TABLE_SEPARATOR_BACKGROUND_COLOR = "diff-table-separator-background-color";
    public final static String DIFF_TABLE_VOID_BACKGROUND_COLOR = "diff-table-void-background-color";
    
    /**
     * The value here is license-settings-container, not license-key-input-container, so stylesheet
     * rules must target that text; renaming the constant alone leaves the class on the page
     * unchanged.
     */
    public final static String LICENSE_KEY_INPUT_CONTAINER = "license-settings-container";
    public final static String LICENSE_ERROR_VIEW = "license-error-view";
    
    /**
     * The dashboard tile container uses the bare value dashboard, with no tile-container suffix,
     * so it does not match rules written for TILE_CONTAINER.
     */
    public final static String DASHBOARD_TILE_CONTAINER = "dashboard";
    
    public final static String PUSH_HISTORY_WINDOW = "push-history-window";
    
    public final static String BACKUP_VIEW = "backup-view";
    public final static String BACKUP_WINDOW = "backup-window";
    public final static String GRID_MULTI_DEVICE_SELECTION_COLOR_ONE = "grid-multi-device-selection-color-one";
    public final static String GRID_MULTI_DEVICE_SELECTION_COLOR_TWO = "grid-multi-device-selection-color-two";
    public final static String BACKUP_FILTER_WINDOW = "backup-filter-window";
    
    /**
     * The word order in the value, address-list-import, differs from the constant name
     * ADDRESS_IMPORT_LIST, and selectors must follow the value.
     */
    public final static String ADDRESS_IMPORT_LIST_WIDGET = "address-list-import-widget";
    public final static String CSV_IMPORT_WIDGET = "csv-import-widget";
    public final static String SYNC_PRESET_PREVIEW = "sync-preset-preview";
    public final static String SYNC_PRESET_WIDGET = "sync-preset-widget";
    public final static String SYNC_PRESET_CREATION_WIDGET = "sync-preset-creation-widget";
    public final static String SYNC_PRESET_DETAILED_WIDGET = "sync-preset-detailed-widget";
    
    public final static String SINGLE_SYNC_RULE_LAYOUT = "single-sync-rule-layout";
    public final static String MULTIPLE_SYNC_RULES_LAYOUT = "multiple-sync-rules-layout";
    public final static String SYNC_RULE_ROW = "sync-rule-row";
    public final static String SYNC_STATUS_LAYOUT = "sync-status-layout";
    public final static String SYNC_PRESET_WARNING_LAYOUT = "sync-preset-warning-layout";
    public final static String SYNC_PRESET_NO_URL_PADDING = "sync-preset-no-url-padding";
    
    public final static String SHOW_PASSWORD_POPUP = "show-password-popup";
    public final static String EDIT_CREDENTIALS_POPUP = "edit-credentials-popup";
    public final static String CONNECTOR = "connector";
    public final static String CONNECTORS_SETTINGS = "connectors-settings";

    public final static String NOTIFICATIONS_GROUP = "notifications-group";
    public final static String SWITCH_ROW = "switch-row";
    public final static String STACKPANEL_CONTENT = "stackpanel-content";
    
    public final static String NOTIFICATION_SETTINGS_CONTAINER = "notification-settings-container";
    
    public final static String SCHEDULED_TASKS_WINDOW = "scheduled-tasks-window";
    
    /**
     * Matching lines and matching words get separate classes, so one element can carry both, and
     * the CSS cascade decides which background applies where the two rules overlap.
     */
    public final static String CONFIG_SEARCH_MATCHING_LINE_BG = "config-search-matching-line-bg";
    public final static String CONFIG_SEARCH_MATCHING_WORDS_BG = "config-search-matching-words-bg";
    public final static String CONFIG_SEARCH_VIEW_RESULT_CONTAINER = "config-search-view-result-container";
    public final static String CONFIG_SEARCH_RESULT_PAGINATOR_WRAPPER = "config-search-result-paginator-wrapper";
    public final static String CONFIG_SEARCH_RESULT_EXPAND_WRAPPER = "config-search-result-expand-wrapper";
    public final static String CONFIG_SEARCH_PAGINATOR_BUTTON = "config-search-paginator-button";

    public final static String BUTTON_RIGHT = "button-right";
    
    public final static String GRID_ROW_UNMANAGED = "grid-row-unmanaged";
    
    public final static String GRID_ICON = "grid-icon";
    
    public final static String COMPONENT_WRAP_FULL_WIDTH = "component-wrap-full-width";
    
    public final static String COMMENTS_WINDOW = "comments-window";
    public final static String COMMENT_CLEAR_PADDING = "comment-clear-padding";
    
    public final static String COMMENT_TEXT = "comment-text";
    
    /**
     * The three tag window constants drop the window suffix in their values (tag-accounts,
     * tag-devices, device-tags), so their selectors use those shorter strings.
     */
    public final static String TAG_ACCOUNTS_WINDOW = "tag-accounts";
    public final static String TAG_DEVICES_WINDOW = "tag-devices";
    public final static String DEVICE_TAGS_WINDOW = "device-tags";
    
    public final static String PRESETS_WIDGET = "presets-widget";
    public final static String PRESETS_CONTAINER = "presets-container";
    public final static String PRESET_WRAPPER = "preset-wrapper";
    public final static String PRESET = "preset";
    public final static String PRESET_RENAME_WINDOW = "preset-rename-window";
    
    public final static String SCAN_PREVIEW = "scan-preview";
    public final static String SCAN_DETAILED = "scan-detailed";
    public final static String SCAN_SETTINGS = "scan-settings";
    public final static String SCAN_SCHEDULE = "scan-schedule";
    public final static String SUBNETS_AREA = "subnets-area";
    
    public final static String CONFIG_PUSH_PREVIEW = "config-push-preview";
    public final static String CONFIG_PUSH_DETAILED = "config-push-detailed";
    public final static String CONFIG_PUSH_CREATION = "config-push-creation";
    public final static String CONFIG_PUSH_SETTINGS = "config-push-settings";
    /**
     * CONFIG_PUSH_RESULTS and CONFIG_PUSH_OUTPUT carry unprefixed values. A rule on .results or
     * .output therefore matches any element given that class, not only config push elements. The
     * same holds for push-schedule and devices-binding-window below.
     */
    public final static String CONFIG_PUSH_RESULTS = "results";
    public final static String CONFIG_PUSH_OUTPUT = "output";
    public final static String CONFIG_PUSH_SCHEDULE = "push-schedule";
    public final static String CONFIG_PUSH_DEVICES_BINDING_WINDOW = "devices-binding-window";
    public final static String CONFIG_PUSH_HELP_WINDOW = "config-push-help-window";
    public final static String CONFIG_PUSH_TARGETS_WINDOW = "config-push-targets-window";
    
    public final static String HELP_LAYOUT = "help-layout";
    
    public final static String TERMINAL = "terminal";
    
    public final static String ZONES_VIEW = "zones-view";
    public final static String ZONE_WIDGET = "zone-widget";
    public final static String ZONE_ACCESS_KEY_WINDOW = "zone-access-key-window";
    
    public final static String ADD_FIRST_DEVICE_WIDGET = "add-first-device-widget";
    public final static String DEVICE_INFO_POPUP_WIDGET = "device-info-popup-widget";
    
    public final static String DEVICE_INFO_WINDOW = "device-info-window";
    public final static String DEVICE_INFO_WIDGET = "device-info-widget";
    
    public final static String DEVICE_BACKUP_FILTER_WINDOW = "device-backup-filter-window";
    public final static String DEVICE_BACKUP_FILTER_WIDGET = "device-backup-filter-widget";

    public final static String DEBUG_MODE_DOWNLOAD_LOG_BUTTON = "debug-mode-download-log-button";
    public final static String DEBUG_MODE_DOWNLOAD_DEVICE_OUTPUT_BUTTON = "debug-mode-download-device-output-button";

    /**
     * DEBUG_MODE_DISABLED and DEBUG_MODE_ENABLED are independent classes with nothing linking
     * them, so keeping only one of them on an element is left to the code that applies them.
     */
    public final static String DEBUG_MODE_DISABLED = "debug-mode-disabled";
    public final static String DEBUG_MODE_ENABLED = "debug-mode-enabled";
    
    /**
     * Declaring a constant here with the same name as one in net.dravevan.common.ui.Css would hide
     * the inherited field for any code that reads it through this interface.
     */
    public final static String ZONE_DELETE_POPUP = "zone-delete-popup";
}
