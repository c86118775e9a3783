/*
 * Holds the fixed English texts for the user interface, notifications and startup progress as
 * constants on one interface. Each field is implicitly public, static and final. Most values are
 * plain labels. Several are templates with %s placeholders, meant to be filled positionally by
 * String.format. A few carry HTML tags or multi-line text. Nothing here holds state or runs logic,
 * so the only contract for callers is the number and order of placeholders in each template.
 */
package net.dravevan;

/**
 * All values are compile-time constants, so the compiler copies them into every class that
 * references them. After changing a text here, recompile the classes that use it, or they keep the
 * old string.
 */
public interface I18Nconstants {

    String EDIT = "Edit";
    String SAVE = "Save";
    String CANCEL = "Cancel";
    String CONFIRM = "Confirm";
    String DELETE = "Delete";
    String DEVICE = "Device";
    String DISCOVER = "Discover";
    String DISCOVERY = "Discovery";
    String BACKUP = "Backup";
    String DEFAULT = "Default";
    String SEARCH_INPUT_PROMPT = "Search...";
    String ONLINE = "Online";
    String OFFLINE = "Offline";
    String INVALID = "Invalid";
    String SHOW = "Show";
    String EXPAND_ALL = "Expand all";
    String COLLAPSE_ALL = "Collapse all";
    String DATE = "Date";
    String VIEW = "View";
    String DISCARD = "Discard";
    /**
     * The text has no leading space. A caller that puts a number in front of it must add the
     * separator itself, for example 256 + " " + CHARACTERS_LENGTH.
     */
    String CHARACTERS_LENGTH = "characters length";
    String OWNER = "Owner";
    String MOVE = "Move";
    String NAME = "Name";
    String ADDED_ON = "Added on";
    String SYSTEM = "System";
    String NEVER = "Never";
    String NAME_REQUIRED = "Name is required";
    String ID_REQUIRED = "ID is required";
    String BACK = "Back";
    String CLEAR = "Clear";
    String YES = "Yes";
    String NO = "No";
    String OK = "OK";
    String UNKNOWN = "Unknown";

    /**
     * The escaped quotes make the displayed message show the allowed symbols wrapped in double
     * quotes. The two literals are joined at compile time into one sentence. The 2~256 bound is
     * only text and is not checked here.
     */
    String USERNAME_WRONG_FORMAT_ERROR = "Username can consist of letters, numbers, any of the " + "\"._-@\" characters, and it has to be 2~256 characters long";
    String LICENSE_KEY = "License key";
    String LICENSE_NOT_VALID = "Invalid license key.";
    String EMAIL_SETTINGS = "Email settings";
    String CHANNEL = "Channel";
    String DEVICE_TAGS = "Device tags";
    String DEVICE_ADDRESS_ERROR =
            "Device address must be a valid hostname, " + "IPv4 or IPv6 address";
    String USERNAME = "Username";
    String PASSWORD = "Password";
    String REPEAT_PASSWORD = "Repeat password";
    String BACKUP_NOW = "Backup now";
    String DISCOVER_NOW = "Discover now";
    String REMOVE = "Remove";
    String ADD = "Add";
    String MAKE_DEFAULT = "Make default";
    String ADDRESS = "Address";
    String DESCRIPTION = "Description";
    String VENDOR = "Vendor";
    String TYPE = "Type";
    String MODEL = "Model";
    String BACKUP_TYPE = "Backup type";
    String RUNNING_JOB = "Running Job";
    String LAST_JOB_STATUS = "Last Job Status";
    String DIFF = "Diff";
    String DOWNLOAD = "Download";
    String DEVICES = "Devices";
    String BACKUPS = "Backups";
    String MULTI_DEVICE_DIFF = "Multi device diff";
    String EXPORT_BACKUPS = "Export backups";
    String LAST_SUCCESSFUL_BACKUP = "Last successful backup";
    String SHOW_LARGE_BACKUP = "Show large backup?";
    String SHOW_LARGE_DIFF = "Show large diff?";
    String FILTER_TEXT = "Filter text";
    String FILTER_TEXT_REQUIRED = "Filter text required";
    String CHANGE_CONDITION = "Change condition";
    String CHANGE_CONDITION_REQUIRED =
            "Change condition is required";
    String APPLY_TO = "Apply to";
    String APPLY_TO_REQUIRED = "Apply to is required";
    String BACKUP_DATA_FILTERS = "Backup data filters";
    String SCHEDULED_TASKS = "Scheduled tasks";
    String SHOW_SCHEDULED_TASKS = "Show scheduled tasks";
    /**
     * One %s, filled with the system's name, for example
     * String.format(NO_SCHEDULED_TASKS_IN_SYSTEM, "X") gives "No scheduled tasks are present in
     * X.". Any literal percent sign later added to this or any other template must be written as
     * %% or String.format will throw.
     */
    String NO_SCHEDULED_TASKS_IN_SYSTEM = "No scheduled tasks are present in %s.";
    String SCHEDULED_IMPORTS = "Imports";
    /**
     * Has the same text as BACKUPS but is a separate constant. Editing one leaves the other
     * unchanged, so scheduled-task headings can change independently of the general label.
     */
    String SCHEDULED_BACKUPS = "Backups";
    String SCHEDULED_NETWORK_SCANS = "Network scans";
    String SCHEDULED_CONFIG_PUSHES = "Config pushes";
    String SCHEDULED_CLEANUP_JOBS = "Retention cleanup jobs";
    String NO_SCHEDULED_IMPORTS = "No scheduled imports";
    String NO_SCHEDULED_NETWORK_SCANS = "No scheduled network scans";
    String NO_SCHEDULED_CONFIG_PUSHES = "No scheduled config pushes";
    String NO_SCHEDULED_CLEANUP_JOBS =
            "No scheduled cleanup jobs";
    String BACKUP_JOB = "Backup job";
    String DISCOVERY_JOB = "Discovery job";
    String NETWORK_SCAN_JOB =
            "Network scan job";
    String CONFIG_PUSH_JOB = "Config push job";
    String INFO = "Info";
    String WARNING = "Warning";
    String ERROR = "Error";
    String LICENSING_SERVICE_OFFLINE =
            "Licensing service is offline now. Try later, please.";
    String REMOVE_DEVICE_CREDENTIALS_ERROR = "Cannot remove last network credential.";
    String DEVICE_CREDENTIALS_REQUIRED =
            "At least one network credential is required.";
    String SCHEDULE_DEFAULT_REQUIRED =
            "Default schedule cannot be deleted.";
    String SCHEDULE_ALREADY_DEFAULT = "Schedule is already default.";
    String ONE_DEFAULT_SCHEDULE_REQUIRED = "At least one schedule is required.";
    String ERROR_LOG = "Error log";
    /**
     * Title template with one %s for the system name: "X" yields "X - user login".
     */
    String USER_LOGIN_TITLE = "%s - user login";
    String USER_LOGIN_SUCCESSFUL_MESSAGE = "User '%s' has logged in to %s.";
    /**
     * Three %s, in order: user name, system name, then the source of the attempt. For example
     * ("admin", "X", "host1") yields "User 'admin' failed to log in to X from 'host1'.". Swapping
     * the arguments silently produces a misleading sentence rather than an error.
     */
    String USER_LOGIN_FAILED_MESSAGE = "User '%s' failed to log in to %s from '%s'.";
    String USER_LOGOUT_TITLE = "%s - user logout";
    String USER_LOGOUT_MESSAGE = "User '%s' has logged out of %s.";
    /**
     * Like the other "%s - ..." titles, this takes the system name as its only argument.
     */
    String REQUEST_GROUP_PROCESSED_TITLE = "%s - job report";
    String NETWORK_SCAN_RESULT = "%s - Network Scan result";
    String CONFIG_PUSH_RESULT = "%s - Mass Config Push result";
    String DEVICE_CONFIGURATION_CHANGED = "Device configuration changed";
    /**
     * Two %s: first the zone name, shown in double quotes, then a second value shown in
     * parentheses. For example ("Main", "7") gives "Zone \"Main\" (7) changed state to ONLINE".
     * The OFFLINE and INVALID variants below take the same two arguments in the same order.
     */
    String ZONE_ONLINE_MESSAGE = "Zone \"%s\" (%s) changed state to ONLINE";
    String ZONE_OFFLINE_MESSAGE = "Zone \"%s\" (%s) changed state to OFFLINE";
    String ZONE_INVALID_MESSAGE = "Configuration for zone \"%s\" (%s) is INVALID";
    String ZONE_CONFIG_INVALID = "Zone configuration invalid";
    String ZONE_STATE_CHANGED = "Zone state changed";
    String RUN_TEST =
            "Run test";
    String CONTINUE_SETUP =
            "Continue setup";
    String FINISH_SETUP =
            "Finish setup";
    String DATABASE_TYPE =
            "Database type";
    String DATABASE_PATH =
            "Database path";
    String ENCRYPTION_KEY_REQUIRED_MESSAGE = "Encryption key is required!";
    /**
     * The minimum of 3 characters is literal text. If the real length rule changes, this message
     * has to be edited by hand to match.
     */
    String ENCRYPTION_KEY_INVALID_MESSAGE = "Encryption key must have at least 3 characters";
    String LOGOUT =
            "Logout";

    String MENU_DASHBOARD =
            "Dashboard";
    /**
     * MENU_DEVICES carries the same text as DEVICES, and MENU_DEVICE_TAGS the same as DEVICE_TAGS.
     * They are kept apart so menu wording can change without touching other screens.
     */
    String MENU_DEVICES =
            "Devices";
    String MENU_ZONES =
            "Zones";
    String MENU_DEVICE_TAGS =
            "Device tags";
    String MENU_BACKUP =
            "Backups";
    /**
     * The three *_DELIMITER values are uppercase, unlike the other menu texts. Each names a group
     * heading (CONFIG, IMPORT, SETTINGS) that the following MENU_ entries fall under.
     */
    String MENU_CONFIG_DELIMITER =
            "CONFIG";
    String MENU_CONFIG_SEARCH =
            "Config search";
    String MENU_CONFIG_PUSH =
            "Mass config push";
    String MENU_CONFIG_PUSH_INVALID_VARIABLES_IN_COMMANDS =
            "Incorrect variables format!";
    String MENU_IMPORT_DELIMITER =
            "IMPORT";
    String MENU_IMPORT_FILE =
            "Basic import";
    String MENU_NMS_SYNC =
            "NMS sync";
    String MENU_IMPORT_NETWORK_SCAN =
            "Network scan";
    String MENU_SETTINGS_DELIMITER =
            "SETTINGS";
    String MENU_SCHEDULES =
            "Schedules";
    String MENU_NOTIFICATIONS =
            "Notifications";
    String MENU_CREDENTIALS =
            "Credentials";
    String MENU_OTHER_SETTINGS =
            "Other settings";
    String MENU_USER_MANAGEMENT =
            "User management";

    String ENCRYPTION_KEY = "Encryption key";
    String LICENCE_INPUT_CONFIRM_DIALOG_TITLE =
            "Warning: changing your license key has severe consequences!";
    /**
     * One %s, filled with the system name, in the middle of the warning sentence. The text states
     * that changing the license key removes current zones and devices, so the wording must stay
     * accurate if that behaviour changes.
     */
    String LICENCE_INPUT_CONFIRM_DIALOG_DESCRIPTION =
            "Zones and device addresses are bound to license keys. Changing your license key will remove all of the current zones and devices (including their backups!) from your %s system and add the zones and devices from the new license key into the system.";
    String SCHEDULE = "Schedule";
    String SCHEDULES = "Schedules";
    String ADD_SCHEDULE_TITLE =
            "How often should this job run?";
    String SELECT_DAY_OF_WEEK =
            "Select day of week";
    String SELECT_DAY_OF_MONTH =
            "Select day of month";
    String SELECT_MINUTE = "Select minute";
    String SELECT_HOUR = "Select hour";
    String MONTHLY = "Monthly";
    String WEEKLY = "Weekly";
    String DAILY = "Daily";
    String HOURLY = "Hourly";
    String CRON = "Cron";
    String CRON_EXPRESSION =
            "Cron expression";
    String CRON_EXPRESSION_REQUIRED =
            "Cron expression is required";

    String CRON_EXPRESSION_INVALID =
            "Cron expression is invalid";

    /**
     * The first literal ends with a space and the second starts a new word, so the joined sentence
     * reads "...should be in standard cron format...". Dropping that trailing space would fuse the
     * words.
     */
    String CRON_EXPRESSION_INPUT_DESCRIPTION =
            "You can configure an explicit cron expression for this schedule. The expression should be in "
                    +
                    "standard cron format. This schedule will run according to the provided cron expression.";
    String USED_ON_BACKUPS = "Used on backups";
    String USED_ON_IMPORTERS =
            "Used on importers";
    String USED_ON_NETWORK_SCANS =
            "Used on network scans";
    String USED_ON_CONFIG_PUSHES =
            "Used on config pushes";
    String IMPORT_DEVICES = "Import devices";
    String ADDRESS_LIST_IMPORT =
            "Address list import";
    String CSV_FILE_IMPORT =
            "CSV file import";
    String RUN_SYNC_NOW = "Run sync now";
    String DELETE_PRESET = "Delete preset";

    /**
     * The first piece ends with a space, which separates "your" from "account" after compile-time
     * concatenation.
     */
    String IMPORT_NO_ACCESS_TO_ANY_ZONE =
            "You can't use this feature because your " + "account doesn't have access to any zone.";
    /**
     * PRESET_NO_ACCESS_TO_ANY_ZONE and PRESET_NO_ACCESS_TO_ANY_SYNC_RULE_ZONE share the same title
     * text. Only their _DESC companions differ, so the reason shown to the user comes from the
     * description constant.
     */
    String PRESET_NO_ACCESS_TO_ANY_ZONE =
            "Sync preset in read-only mode.";
    String PRESET_NO_ACCESS_TO_ANY_ZONE_DESC =
            "Your account doesn't have access to any zone.";
    String PRESET_NO_ACCESS_TO_ANY_SYNC_RULE_ZONE =
            "Sync preset in read-only mode.";
    /**
     * Here the space sits at the start of the second piece, giving "this sync preset's rules" once
     * joined.
     */
    String PRESET_NO_ACCESS_TO_ANY_SYNC_RULE_ZONE_DESC =
            "You must have access to all zones used by this sync" +
                    " preset's rules";

    String IMPORT_CSV_UPLOAD_WRONG_FILE_TYPE =
            "Sorry, currently supporting only .csv file format";
    String IMPORT_CSV_UPLOADING_FILE =
            "Uploading";
    String IMPORT_CSV_WAIT_UNTIL_UPLOAD_FINISHES =
            "Please wait until uploading finishes";
    /**
     * One %s, filled with an already formatted size string, since the template adds no unit of its
     * own.
     */
    String IMPORT_CSV_MAXIMUM_FILE_SIZE =
            "Maximum file size is %s";
    String IMPORT_CSV_IGNORE_FIRST_LINE =
            "Ignore .csv file header (1st line of file)";
    String IMPORT_ERROR =
            "Import error:";
    String IMPORT_SOURCE =
            "Import source:";
    /**
     * Ends with a trailing space, and IMPORT_DEVICES_PROVIDED ends after a colon, so a count or
     * value can be appended directly, as in IMPORT_DEVICES_PROVIDED + 12.
     */
    String IMPORT_DEVICES_PROVIDED =
            "Devices provided by import source: ";
    String IMPORT_FAILED_OPERATIONS =
            "Failed operations:";
    String IMPORT_SUCCESSFUL_OPERATIONS =
            "Successful operations:";
    String IMPORT_DEVICE_UPDATES =
            "Device updates:";
    /**
     * The success and failure titles take the system name. The matching _MESSAGE templates instead
     * take the import source name, for example "Import from 'csv' finished.".
     */
    String IMPORT_SUCCESSFUL_TITLE = "%s - import finished";
    String IMPORT_SUCCESSFUL_MESSAGE = "Import from '%s' finished.";
    String IMPORT_FAILED_TITLE = "%s - import failed";
    String IMPORT_FAILED_MESSAGE = "Import from '%s' failed.";
    /**
     * IMPORTED through DELETED are short category labels for import outcomes, without colons or
     * placeholders, unlike the IMPORT_* lines above.
     */
    String IMPORTED = "Devices provided by import source";
    String CREATED = "New devices added";
    String CREATE_REJECTED = "Failed to add devices";
    String UPDATE_REJECTED = "Failed to update devices";
    String INVALID_ADDRESS = "Device address invalid";
    String ALREADY_PRESENT = "Devices already in system";
    String DEVICES_UPDATED = "Updated devices";
    String DELETED = "Deleted devices";
    String DELETE_SCHEDULE_DIALOG_TITLE =
            "Delete schedule";
    /**
     * One %s for the system name. The embedded <br> tag only forms a line break where the text is
     * rendered as HTML; in a plain-text component it appears literally. The same applies to
     * MAKE_DEFAULT_SCHEDULE_DIALOG_DESCRIPTION.
     */
    String DELETE_SCHEDULE_DIALOG_DESCRIPTION =
            "All %s functions using this schedule will be <br>re-scheduled to the default schedule, continue?";
    String MAKE_DEFAULT_SCHEDULE_DIALOG_TITLE = "Change default schedule";
    String MAKE_DEFAULT_SCHEDULE_DIALOG_DESCRIPTION =
            "All %s functions set to use the default schedule will be<br>re-scheduled to the new default schedule, continue?";
    String LATEST_SUCCESSFUL_JOB =
            "Latest successful job";
    String LATEST_FAILED_JOB =
            "Latest failed job";
    String SHOW_ERROR_LOG =
            "Show log";
    String DEVICE_HISTORY_JOBS =
            "Device history jobs";
    String IMPORT_HISTORY_JOBS =
            "Import history jobs";
    String NETWORK_SCAN_HISTORY =
            "Network Scan history";
    String CONFIG_PUSH_HISTORY =
            "Config Push history";
    /**
     * The BOOT_STEP_* texts name startup phases, listed here in the order config file, logging
     * path, config validation, database connection, update, key check, data validation and
     * license. That listing order is not enforced by this interface.
     */
    String BOOT_STEP_CONFIG_FILE_ACCESSIBILITY =
            "Checking config file accessibility";
    String BOOT_STEP_LOGGING_PATH_ACCESSIBILITY =
            "Checking logging directory accessibility";
    String BOOT_STEP_CONFIG_FILE_VALIDATION =
            "Loading config file";
    String BOOT_STEP_DB_CONNECTION =
            "Connecting to the database";
    String BOOT_STEP_DB_UPDATE =
            "Updating database";
    String BOOT_STEP_DB_ENC_KEY_VALIDATION =
            "Checking database encryption key";
    String BOOT_STEP_DB_DATA_VALIDATION =
            "Validating database data";
    String BOOT_STEP_VALIDATING_LICENSE = "Validating license key";
    /**
     * One %s, filled with the system name, giving "Configuring X".
     */
    String BOOT_STEP_INTERNAL_INITIALIZATION =
            "Configuring %s";
    String BOOT_MIGRATION =
            "Migrating to current version";
    String BOOT_STEP_TCP_SERVER_START =
            "Core connection server";
    String DO_NOT_MANAGE_HINT_HEADER =
            "Do not manage this device";
    String CREDENTIAL_HIGH_SECURITY_HINT_HEADER =
            "High security mode";
    String COMMANDS_HELP_TITLE =
            "Commands";
    String CLI_MODE_HELP_TITLE =
            "CLI modes";
    String OUTPUT_GROUPS_HELP_TITLE =
            "Output groups";

    String COMMENT = "Comment";
    String COMMENTS = "Comments";
    String ADD_COMMENT = "Add a comment";
    String SUBMIT = "Submit";

    String CREDENTIALS = "Credentials";
    String DEVICE_CREDENTIALS = "Device credentials";
    String BIND = "Bind";
    String BOUND = "Bound";
    String NOT_DISCOVERED = "Not discovered";
    String ENABLE = "Enable";
    String CONFIGURE = "Configure";
    String SSH_KEY = "SSH key";

    String SHOW_PASSWORD = "Show password";
    String SHOW_ALL_PASSWORDS = "Show all passwords";
    String HIDE_ALL_PASSWORDS = "Hide all passwords";

    String SELECT_CREDENTIALS = "Select credentials";
    String SELECT_CLI_MODE_CHANGE_PASSWORD = "Select cli mode change password";

    String CANNOT_SHOW_PASSWORD_HIGH_SECURITY_MODE =
            "Cannot show cleartext password because high security mode is enabled";

    String ENABLE_PASSWORD = "Enable password";
    String CONFIGURE_PASSWORD = "Configure password";
    String CLI_MODE_CHANGE_PASSWORD = "Cli mode change password";

    String SHOW_USAGE = "Show usage";
    String AUTH_METHOD = "Auth method";
    String DEVICE_INFO = "Device info";
    String CANT_ADD_DEVICES_NO_ACCESS_TO_ANY_ZONES = "You need access to at least one zone to add devices";
    String DO_NOT_MANAGE_DEVICES = "Do not manage these devices";

    // device variables
    String DEVICE_VARIABLES_BUTTON =
            "Variables";
    String DEVICE_VARIABLES_WARNING_COLUMN =
            "Variables";
    String DEVICE_VARIABLES_WINDOW_BUTTON_SAVE =
            "Save";
    String DEVICE_VARIABLES_WINDOW_BUTTON_CLOSE =
            "Close";
    String DEVICE_VARIABLES_WINDOW_MAIN_TITLE =
            "Variables";
    /**
     * Ends with ": " so a device count or list can be appended directly after it.
     */
    String DEVICE_VARIABLES_WINDOW_MULTI_SELECTION_TITLE =
            "Selected devices: ";
    String DEVICE_VARIABLES_WINDOW_SINGLE_SELECTION_SUBTITLE =
            "Variables for this device";
    String DEVICE_VARIABLES_WINDOW_MULTI_SELECTION_SUBTITLE =
            "Variables for these devices";
    /**
     * The link is split into two literals that the compiler joins. The same address is also
     * written out inside both placeholder texts below, so changing it means editing all three
     * constants.
     */
    String DEVICE_VARIABLES_WIKI_HELP_PAGE =
            "https://wiki.docs-portal.example/display/UNPUB/Device" +
                    "+Variables";
    /**
     * One string built from many literals. Each piece ends with "\n", so the joined value is a
     * multi-line text. Lines starting with # explain bulk mode. The unprefixed lines show the
     * example syntax: a bracketed "[address @ zone]" section header per device, followed by name =
     * value lines. Keep the trailing newline on each piece, or neighbouring lines merge.
     */
    String DEVICE_VARIABLES_WINDOW_CONSOLE_PLACEHOLDER_MULTI = "# Welcome to the Device Variables edit window!\n" + "#\n" + "# Please note the Variable edit window has 2 separate\n" + "# modes:\n" + "# - single device variable editing mode\n" + "# - bulk (multi-device) variable editing mode\n" + "#\n" + "# You are currently in bulk edit mode.\n" + "#\n" + "# In this mode, you need to specify for which device\n" + "# you wish to set variables. After specifying the\n" + "# device, you can set its variables, and move on to\n" + "# another device.\n" + "#\n" + "# Here is an example:\n" + "\n" + "[device_address_1 @ Z1]\n" + "variable_name = variable_value\n" + "foo = bar\n" + "\n" + "[192.168.1.1 @ Z2]\n" + "hostname = router\n" + "\n" + "# In the example above, we set variables\n" + "# for 2 devices:\n" + "# - device \"device_address_1\" in Zone \"Z1\"\n" + "# - device \"192.168.1.1\" in Zone \"Z2\"\n" + "#\n" + "# Please note you don't need to manually write out the\n" + "# device sections. You can select multiple devices in\n" + "# the Device table, and open the Variable edit window\n" + "# to have the devices pre-filled for you.\n" + "#\n" + "# For more information, please check the docs on our\n" + "# Wiki:\n" + "# https://wiki.docs-portal.example/display/UNPUB/Device+Variables";
    /**
     * The single-device version omits the bracketed section headers. The text says the device is
     * fixed by the selection made when the window opened, so only name = value lines are shown.
     */
    String DEVICE_VARIABLES_WINDOW_CONSOLE_PLACEHOLDER_SINGLE = "# Welcome to the Device Variables edit window!\n" + "#\n" + "# Please note the Variable edit window has 2 separate\n" + "# modes:\n" + "# - single device variable editing mode\n" + "# - bulk (multi-device) variable editing mode\n" + "#\n" + "# You are currently in single device edit mode.\n" + "#\n" + "# In this mode, you can set variables for the specific\n" + "# device which was selected when you opened this window.\n" + "#\n" + "# Here is an example of setting variables:\n" + "\n" + "variable_name = variable_value\n" + "foo = bar\n" + "hostname = router\n" + "\n" + "# For more information, please check the docs on our\n" + "# Wiki:\n" + "# https://wiki.docs-portal.example/display/UNPUB/Device+Variables";
    String DEVICE_VARIABLES_HINT_WINDOW_TITLE =
            "Device variables hints";
    /**
     * An HTML fragment wrapped in a div with the class device-variables-hint-inner. A stylesheet
     * can target that class name, so renaming it affects styling. The stated limits (256-character
     * names, 4096-character values, no duplicate devices or keys) are descriptive text only. The
     * legend explains the "!" marker in the editor.
     */
    String DEVICE_VARIABLES_WINDOW_CONSOLE_HINT = "<div class=\"device-variables-hint-inner\">" + "<h4>Format:</h4>" + "<div>[device-ip @ zone]</div>" + "<div>variable_name=value</div>" + "<br>" + "<div>[device-name @ zone]</div>" + "<div>variable_name=value</div>" + "" + "<br>" + "<h4>Usage:</h4>" + "<div>${variable_name}</div>" + "<br>" +
            "<h4>Limits:</h4>" + "" +
            "<div> <ul><li>256 chars for variable name</li><li>4096 chars for variable value</li><li>No duplicity for device definition e.g.: " +
            "[device-ip @ zone]</li><li>No duplicity for device variable keys " +
            "e.g.: no same variable keys within a device" +
            "</li></ul> </div>" + "<br>" + "<h4>Legend:</h4>" + "<div>! - Syntax error on number line / duplicity in device definition or device variable key</div>" + "</div>";

    String ZONE = "Zone";
    /**
     * ZONE_ID and ZONE_NUMBER carry identical text. They are still distinct constants, so changing
     * one label does not change the other.
     */
    String ZONE_ID = "Zone ID";
    String ZONES = "Zones";
    String ZONE_NAME = "Zone name";
    String ZONE_NUMBER = "Zone ID";
    String ADD_ZONE = "Add zone";
    String DEVICES_IN_ZONE = "Devices in Zone";
    String TAGS_APPLIED_ON_ZONE =
            "Tags applied on Zone";
    String CORE_STATUS = "Core status";
    String NETXMS_STATUS = "NetXMS status";
    String BUILT_IN = "Built-in";
    String DEBUG_MODE = "Debug mode";
    String MANAGE_TAGS = "Manage tags";

    String REMOTE_CORE_ACCESS_KEY = "Remote core access key";
    String WHAT_ARE_ZONES = "What are Zones?";
    String ADD_NEW_ZONE = "Add new zone";
    String EDIT_ZONE = "Edit zone";
    String DELETE_ZONE = "Delete zone";
    String TAG = "Tag";
    String TAGS = "Tags";
    String UN_TAG = "Un-tag";

    String EMBEDDED = "Embedded";
    String REMOTE_CORE = "Remote core";
    String SELECT_TAG = "Select tag";

    String TAG_SOURCE = "Tag source";
    /**
     * The three tag-source labels cover a tag applied directly, through a zone, or both.
     * TAG_SOURCE_ZONE repeats the text of ZONE as its own constant.
     */
    String TAG_SOURCE_DIRECT = "Direct";
    String TAG_SOURCE_ZONE = "Zone";
    String TAG_SOURCE_DIRECT_AND_ZONE = "Direct / Zone";

    // NetXMS constants
    String NETXMS_AGENT = "NetXMS agent";
    String NETXMS_ADDRESS = "NetXMS address";
    String NETXMS_PORT = "NetXMS port";
    String NETXMS_USERNAME =
            "NetXMS username";
    String NETXMS_PASSWORD =
            "NetXMS password";
    String TCP_PROXY_NODE_ID =
            "Tcp proxy node id";

    // backup connectors constants
    String CONNECTION = "Connection";
    String CONNECTION_METHOD =
            "Connection method";
    String AVAILABLE_ON_PORT =
            "Available on port";
    String NOT_AVAILABLE =
            "Not available";
    String DISABLED =
            "Disabled";
    /**
     * The four protocol names are kept as fixed, untranslated acronyms, unlike the surrounding
     * sentence-case labels.
     */
    String SSH = "SSH";
    String TELNET = "Telnet";
    String HTTP = "HTTP";
    String HTTPS = "HTTPS";

    // Limited access to tags
    String ACCESS_LEVEL =
            "Access level";
    String LIMIT_ACCESS =
            "Limit access";
    String NO_ACCESS_TO_VIEW =
            "Sorry, you don't have access to this view";
    String ACCESS_SOURCE = "Access source";
    String ACCOUNTS_WITH_ACCESS =
            "Accounts with access";
    String CONNECTORS_TAG_COMBO_BOX_CAPTION =
            "Select a Tag to apply these connector settings to:";
    String ACCOUNTS =
            "Accounts";
    String SELECT_ACCOUNT =
            "Select account";
    String SELECT_ROLE =
            "Select role";
    String SET_ACCOUNT_ACCESS_ROLE =
            "Set account access role";

    /**
     * The upper bound is written with a space as the digit separator, "65 535". The numbers are
     * text and are not parsed or enforced here.
     */
    String PORT_NUMBER_VALIDATION_ERROR_MESSAGE =
            "Port number must be in range 1 ~ 65 535";

    /**
     * Ends with ": " so the offending value can be concatenated straight after it, for example
     * UNSUPPORTED_OPERATION + value.
     */
    String UNSUPPORTED_OPERATION =
            "Unsupported operation for value: ";
}
