/*
 * Formats a search export can be written in: HTML or YAML.
 */
package net.dravevan._new.application.backup.use_case.command;

public enum ExportFileType {
    HTML,
    YAML
}
