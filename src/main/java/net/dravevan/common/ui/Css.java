/*
 * Holds the style names the UI code attaches to components, as String constants on an interface;
 * interface fields are implicitly public static final, so they are read as Css.NAME or inherited
 * by implementing classes. Stylesheet rules match the values, not the constant names, and the
 * grouping comments only sort them.
 */
package net.dravevan.common.ui;

public interface Css {

    // general
    String APP_BACKGROUND = "v-app-bg";
    String HORIZONTAL = "horizontal";
    String HELP_POPUP = "help-popup";
    String HELP_HINT = "help-hint";

    // identification
    String LARGE = "l";
    /**
     * LARGE, MEDIUM and SMALL hold one-letter values, so any rule written for a bare l, m or s
     * class elsewhere in the CSS also applies to components given these.
     */
    String MEDIUM = "m";
    String SMALL = "s";
    String SELECTED = "selected";
    String CUSTOM_LAYOUT = "custom-layout";
    String HEADER = "header";
    String BODY = "body";
    String FOOTER = "footer";
    String CONTROLS = "controls";
    String ANCHOR = "anchor";
    String TITLE = "title";
    String DESCRIPTION = "description";

    String CREATION = "creation";
    String DETAILED = "detailed";
    String SIMPLE = "simple";
    String SLOT = "slot";
    String ROW = "row";

    // size
    String FULL_WIDTH = "full-width";
    /**
     * FULL_HEIGHT pairs with FULL_WIDTH above; both are plain class names and set no size unless a
     * stylesheet rule does.
     */
    String FULL_HEIGHT = "full-height";
    String CONTEXT_MENU_TRIGGER = "context-menu-trigger";
    String INPUT = "input";

    // page structure
    String FORM = "form";
    String BACK = "back";
    String CONFIRMATION = "confirmation";
    String FLAG = "flag";
    String CONTAINER = "container";
    String CONTENT = "content";
    String BREAK = "break";
    /**
     * Unlike its neighbours this value carries a u- prefix, so stylesheets must use the prefixed
     * name.
     */
    String POSITION_RELATIVE = "u-position-relative";
    String NO_USER_SELECT = "no-user-select";
    String SEPARATOR = "separator";
    String SEPARATOR_VERTICAL = "separator-vertical";
    String SEPARATOR_HORIZONTAL = "separator-horizontal";
    String DARK_THEME_SWITCH = "dark-theme-switch";

    // status
    String INFO_STATUS = "info-status";
    String SUCCESS_STATUS = "success-status";
    String WARNING_STATUS = "warning-status";
    String ERROR_STATUS = "error-status";

    String INLINE_LABEL = "inline-label";
    String SINGLE = "single";
    String MULTIPLE = "multiple";
    String DISPLAY_BLOCK = "display-block";
    String CURSOR_POINTER = "cursor-pointer";
    String CURSOR_INITIAL = "cursor-initial";
    String DISPLAY_INLINE = "display-inline";
    String FONT_SMALL = "font-small";
    String FONT_MEDIUM = "font-medium";
    String FONT_LARGE = "font-large";
    String FONT_XLARGE = "font-xlarge";
    String FONT_XXLARGE = "font-xxlarge";

    String SINGLE_DISPLAY = "single-display";
    String MENU_DISPLAY = "menu-display";

    // views
    String VIEW = "view";
    String VIEW_CONTAINER = "view-container";
    String VIEW_SETTINGS_CONTAINER = "view-settings-container";

    // messages
    String MESSAGE_ERROR = "message-error";
    String MESSAGE_WARNING = "message-warning";
    String MESSAGE_SUCCESS = "message-success";
    String MESSAGE_INFO = "message-info";

    String INPUT_WIDGET = "input-widget";

    // positioning
    String FWINDOW = "fwindow";
    String OFFSET = "offset";
    String CENTER = "center";
    String MIDDLE_CENTER = "middle-center";
    String ALIGN_ME = "align-me";
    String LEFT = "left";
    String RIGHT = "right";

    /**
     * MARGIN and PADDING come with one value per side, and each side is a class of its own.
     */
    String MARGIN = "margin";
    String MARGIN_TOP = "margin-top";
    String MARGIN_BOTTOM = "margin-bottom";
    String MARGIN_LEFT = "margin-left";
    String MARGIN_RIGHT = "margin-right";
    /**
     * The NO_ variants are separate class names, not negations; a component given both MARGIN and
     * NO_MARGIN gets whatever the stylesheet order decides.
     */
    String NO_MARGIN = "no-margin";
    String NO_MARGIN_BOTTOM = "no-margin-bottom";
    String NO_MARGIN_TOP = "no-margin-top";
    String NO_MARGIN_LEFT = "no-margin-left";
    String NO_MARGIN_RIGHT = "no-margin-right";
    String PADDING = "padding";
    String PADDING_TOP = "padding-top";
    String PADDING_BOTTOM = "padding-bottom";
    String PADDING_LEFT = "padding-left";
    String PADDING_RIGHT = "padding-right";
    String NO_PADDING = "no-padding";
    String NO_PADDING_BOTTOM = "no-padding-bottom";
    String NO_PADDING_TOP = "no-padding-top";
    String NO_PADDING_LEFT = "no-padding-left";
    String NO_PADDING_RIGHT = "no-padding-right";

    String TO_LEFT = "to-left";
    String TO_RIGHT = "to-right";

    //text
    String WHITE_SPACE_BREAK = "white-space-break";
    String WORD_BREAK_ALL = "word-break-all";
    String TEXT_CENTER = "text-center";
    String TEXT_RIGHT = "text-right";
    String TEXT_LEFT = "text-left";
    String TITLE_COLOR = "title-color";


    // tabs
    String TAB_FRAMED_STYLE = "framed";

    // Grid and components
    String GRID_CONTROLS = "grid-controls";
    String GRID_CONTROL = "grid-control";
    String GRID_SELECTION_HIDE = "grid-selection-hide";
    /**
     * Value and name differ here (2nd, row), so look rules up by the value string.
     */
    String GRID_ROW_SECOND_CHILD_RADIUS = "grid-row-2nd-child-radius";
    /**
     * The value contains row, which the constant name lacks; renaming the constant does not change
     * the class.
     */
    String GRID_CONTROLS_SEARCH_ALIGN_BOTTOM_RIGHT = "grid-row-controls-search-align-bottom-right";
    String GRID_LOADING_INDICATOR = "grid-loading-indicator";
    String GRID_WRAPPER = "grid-wrapper";
    /**
     * The value spells out default-action-bar, so it is longer than the constant name.
     */
    String GRID_DEFAULT_GROUP = "grid-default-action-bar-group";
    String CONFIRM_DIALOG = "confirm-dialog";
    String CONFIRM_DIALOG_MAX_SIZE = "confirm-dialog-max-size";
    String UPLOAD_CONTAINER = "upload-container";
    String PROGRESS_BAR_CONTAINER = "progress-bar-container";

    // Component
    String USER_MENU = "user-menu";
    /**
     * These three values match menu class names of Vaadin's Valo theme, so changing them cuts
     * components off from the theme's menu styling.
     */
    String VALO_MENUITEMS = "valo-menuitems";
    String VALO_MENU_TOGGLE = "valo-menu-toggle";
    String VALO_MENU_VISIBLE = "valo-menu-visible";
    String LOGOUT_BTN_CONTAINER = "logout-btn-container";
    String LOGIN_CONTENT = "login-content";
    String LOGO = "logo";
    String CUSTOM_PASSWORD_FIELD = "custom-password-field";
    String QUESTION_MARK_BUTTON = "question-mark-button";
    String QUESTION_MARK_WINDOW = "question-mark-window";
    String COMMENTS_WINDOW = "comments-window";
    String COMMENT_TEXT = "comment-text";
}
