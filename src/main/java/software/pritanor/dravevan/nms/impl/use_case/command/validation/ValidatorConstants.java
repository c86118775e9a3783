/*
 * Holds the error message texts for the preset validators, mostly as required and invalid-format
 * pairs for each checked field, plus a few search and filter messages.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation;

/**
 * Fields in an interface are implicitly public, static and final, so these are compile-time string
 * constants.
 */
public interface ValidatorConstants {

    String INVALID_CONFIG = "Nms sync preset configuration invalid";
    String ID_REQUIRED = "Object id cannot be null";
    String ADDRESS_REQUIRED = "Address is required";
    String ADDRESS_INVALID = "Address invalid format";
    String URL_REQUIRED = "Server URL is required";
    String URL_INVALID = "Server url invalid format";
    String PORT_REQUIRED = "Port is required";
    String PORT_INVALID = "Port invalid format";
    String USERNAME_REQUIRED = "Username is required";
    String USERNAME_INVALID = "Username invalid format";
    String PASSWORD_REQUIRED = "Password is required";
    String PASSWORD_INVALID = "Password invalid format";
    String TOKEN_REQUIRED = "Token is required";
    String TOKEN_INVALID = "Token invalid format";
    String ZABBIX_ADVANCED_SETTINGS_REQUIRED = "Zabbix advanced settings are required";
    String SYNC_FROM_REQUIRED = "Sync from field is required";
    String SYNC_FROM_INVALID = "Sync from invalid format";
    /**
     * The limit of 255 is spelled out in the text itself, so this message has to change along with
     * the allowed length.
     */
    String SYNC_FROM_MAX_LENGTH_EXCEEDED = "Sync from max allowed length is 255 characters";
    String INVALID_SEARCH_SPECIFICATION = "Search specification is not valid";
    String INVALID_SEARCH_TERM = "Search text cannot be blank";
    String INVALID_DEVICE_FILTER_REQUEST = "At least one tag has to be selected when searching within tagged devices";
    String INVALID_BACKUP_FILTER_REQUEST = "Date range error. Until date cannot be before selected since date";

}
